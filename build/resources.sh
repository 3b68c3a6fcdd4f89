#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes, links the app's and the
# libraries' resources with Debian's aapt into target/resources.ap_, writes the libraries' R
# classes, checks that src/main/java/com/limelight/R.java agrees with the APK, and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aars
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" && mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# The app's resources, with every id that R.java names declared and pinned to R.java's value.
rm -rf "$T/app-res" && cp -r src/main/res "$T/app-res"
python3 - src/main/java/com/limelight/R.java "$T/app-res" <<'PY'
import os, re, sys
r_java, res = sys.argv[1], sys.argv[2]
values, cls = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"class (\w+) \{", line)
    if m: cls = m.group(1); continue
    m = re.search(r"public static int (\w+) = (0x[0-9a-fA-F]+);", line)
    if m and cls not in ("attr", "anim", "styleable"): values[(cls, m.group(1))] = m.group(2)
defined = {("id", n) for (c, n) in values if c == "id"}
for d in os.listdir(res):
    kind = d.split("-")[0]
    for f in os.listdir(os.path.join(res, d)):
        if kind != "values":
            defined.add((kind, f.split(".")[0]))
            continue
        for t, n in re.findall(r'<(string|color|dimen|style|string-array|array|integer-array)\s+name="([^"]+)"',
                               open(os.path.join(res, d, f), encoding="utf-8").read()):
            defined.add(("array" if t.endswith("array") else t, n.replace(".", "_")))
with open(os.path.join(res, "values", "ids.xml"), "w") as out:
    out.write("<resources>\n" + "".join(f'  <item type="id" name="{n}"/>\n' for c, n in sorted(values) if c == "id") + "</resources>\n")
with open(os.path.join(res, "values", "public.xml"), "w") as out:
    out.write("<resources>\n" + "".join(f'  <public type="{c}" name="{n}" id="{v}"/>\n'
              for (c, n), v in sorted(values.items()) if (c, n) in defined) + "</resources>\n")
PY
res_args=(-S "$T/app-res" -S stubs/android/res)
packages=com.jcodecraeer.xrecyclerview
for aar in "$AARS"/*.aar; do
  dir="${aar%.aar}"
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; done
  if [ -d "$dir/res" ]; then
    # This aapt reads ids only in the <item type="id"> form.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK" --custom-package com.limelight -J "$GEN" -F "$T/resources.ap_" --extra-packages "$packages" > "$T/aapt.log"

python3 - "$GEN/com/limelight/R.java" src/main/java/com/limelight/R.java <<'PY'
import re, sys
def fields(path):
    out, cls = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m: cls = m.group(1); continue
        m = re.search(r"public static (?:final )?int (\w+) = (0x[0-9a-fA-F]+);", line)
        if m and cls: out[(cls, m.group(1))] = int(m.group(2), 16)
    return out
apk, app = fields(sys.argv[1]), fields(sys.argv[2])
bad = [f"R.{c}.{n}: R.java 0x{v:08x}, APK 0x{apk[(c, n)]:08x}" for (c, n), v in app.items()
       if (c, n) in apk and apk[(c, n)] != v]
if bad:
    sys.exit("R.java and the resource APK disagree:\n" + "\n".join(bad))
PY
mv "$GEN/com/limelight/R.java" "$T/aapt-R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.limelight
PROPS
