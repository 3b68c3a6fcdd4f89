/*
 * Connects this module's layout resources to the binding classes that wrap their inflated views,
 * and turns binding variable ids back into names. A resource id is first turned into a small local
 * constant from 1 to 19 through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder switches on that constant
 * and checks that the root view's tag equals the expected "layout/<name>_0" string before it
 * builds the matching binding. getLayoutId does the reverse, from such a tag back to the resource
 * id, and convertBrIdToString maps the ids declared in BR to their names. collectDependencies
 * hands back the data binding library's base adapters mapper.
 */
package com.limelight;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.limelight.databinding.ActivityCustomerServiceBindingImpl;
import com.limelight.databinding.ActivityHomeBindingImpl;
import com.limelight.databinding.ActivityLoginBindingImpl;
import com.limelight.databinding.ActivityMsgCenterBindingImpl;
import com.limelight.databinding.ActivityMsgNoticeBindingImpl;
import com.limelight.databinding.ActivityPayCenter2BindingImpl;
import com.limelight.databinding.ActivityPayCenterBindingImpl;
import com.limelight.databinding.ActivityPayRecord2BindingImpl;
import com.limelight.databinding.ActivityPayRecordBindingImpl;
import com.limelight.databinding.ActivitySearchBindingImpl;
import com.limelight.databinding.ActivitySmsCodeBindingImpl;
import com.limelight.databinding.ActivitySplashBindingImpl;
import com.limelight.databinding.BaseWebActivityBindingImpl;
import com.limelight.databinding.FragmentGameBindingImpl;
import com.limelight.databinding.FragmentGameGridBindingImpl;
import com.limelight.databinding.FragmentGameKuBindingImpl;
import com.limelight.databinding.FragmentHomeBindingImpl;
import com.limelight.databinding.FragmentMyBindingImpl;
import com.limelight.databinding.FragmentPayRecordBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1, not 0, because SparseIntArray.get returns 0 for an absent
   * key; 0 is therefore kept to mean "not one of these layouts" in both getDataBinder overloads.
   */
  private static final int LAYOUT_ACTIVITYCUSTOMERSERVICE = 1;

  private static final int LAYOUT_ACTIVITYHOME = 2;

  private static final int LAYOUT_ACTIVITYLOGIN = 3;

  private static final int LAYOUT_ACTIVITYMSGCENTER = 4;

  private static final int LAYOUT_ACTIVITYMSGNOTICE = 5;

  private static final int LAYOUT_ACTIVITYPAYCENTER = 6;

  private static final int LAYOUT_ACTIVITYPAYCENTER2 = 7;

  private static final int LAYOUT_ACTIVITYPAYRECORD = 8;

  private static final int LAYOUT_ACTIVITYPAYRECORD2 = 9;

  private static final int LAYOUT_ACTIVITYSEARCH = 10;

  private static final int LAYOUT_ACTIVITYSMSCODE = 11;

  private static final int LAYOUT_ACTIVITYSPLASH = 12;

  private static final int LAYOUT_BASEWEBACTIVITY = 13;

  private static final int LAYOUT_FRAGMENTGAME = 14;

  private static final int LAYOUT_FRAGMENTGAMEGRID = 15;

  private static final int LAYOUT_FRAGMENTGAMEKU = 16;

  private static final int LAYOUT_FRAGMENTHOME = 17;

  private static final int LAYOUT_FRAGMENTMY = 18;

  /**
   * The highest local number, 19, equals the number of registered layouts and the initial capacity
   * given to both lookup tables.
   */
  private static final int LAYOUT_FRAGMENTPAYRECORD = 19;

  /**
   * Keys are R.layout resource ids and values are the local constants above, so a lookup turns an
   * arbitrary resource id into a dense 1 to 19 value that the switch in getDataBinder can use.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(19);

  static {
    // Each put pairs one R.layout id with its constant. A layout given a case in getDataBinder
    // must also be put here, or the lookup yields 0 and getDataBinder returns null for it instead
    // of a binding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_customer_service, LAYOUT_ACTIVITYCUSTOMERSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_msg_center, LAYOUT_ACTIVITYMSGCENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_msg_notice, LAYOUT_ACTIVITYMSGNOTICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_pay_center, LAYOUT_ACTIVITYPAYCENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_pay_center2, LAYOUT_ACTIVITYPAYCENTER2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_pay_record, LAYOUT_ACTIVITYPAYRECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_pay_record2, LAYOUT_ACTIVITYPAYRECORD2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_sms_code, LAYOUT_ACTIVITYSMSCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.base_web_activity, LAYOUT_BASEWEBACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.fragment_game, LAYOUT_FRAGMENTGAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.fragment_game_grid, LAYOUT_FRAGMENTGAMEGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.fragment_game_ku, LAYOUT_FRAGMENTGAMEKU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.fragment_my, LAYOUT_FRAGMENTMY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.limelight.R.layout.fragment_pay_record, LAYOUT_FRAGMENTPAYRECORD);
  }

  /**
   * Returns a one-element list holding the base adapters mapper from the data binding library as
   * this mapper's only dependency; a new list and a new mapper instance are created on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds a binding only after two checks pass: the layout id must be registered above, and the
   * view's tag must equal that layout's "layout/<name>_0" string. For example,
   * R.layout.activity_login looks up to 3, selects the LAYOUT_ACTIVITYLOGIN case, and with tag
   * "layout/activity_login_0" returns a new ActivityLoginBindingImpl. An unregistered layout id
   * gives null rather than an exception.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id missing from the table gives 0, which fails the > 0 test and falls through to the
    // final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only once the layout is known to be registered, so views of other layouts
      // are never required to carry one.
      final Object tag = view.getTag();
      // For a registered layout a missing tag counts as an error, not as "no binding".
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Table values 1 to 19 each have a case, and every case either returns or throws, so only
      // ids missing from the table reach the final return null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCUSTOMERSERVICE: {
          // equals is called on the literal, so a tag that is not a String, or names another
          // layout, fails the match and leads to the exception below.
          if ("layout/activity_customer_service_0".equals(tag)) {
            return new ActivityCustomerServiceBindingImpl(component, view);
          }
          // The message includes the received tag, which shows which layout's tag the view
          // actually carried.
          throw new IllegalArgumentException("The tag for activity_customer_service is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOME: {
          if ("layout/activity_home_0".equals(tag)) {
            return new ActivityHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMSGCENTER: {
          if ("layout/activity_msg_center_0".equals(tag)) {
            return new ActivityMsgCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_msg_center is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMSGNOTICE: {
          if ("layout/activity_msg_notice_0".equals(tag)) {
            return new ActivityMsgNoticeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_msg_notice is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAYCENTER: {
          if ("layout/activity_pay_center_0".equals(tag)) {
            return new ActivityPayCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_center is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAYCENTER2: {
          if ("layout/activity_pay_center2_0".equals(tag)) {
            return new ActivityPayCenter2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_center2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAYRECORD: {
          if ("layout/activity_pay_record_0".equals(tag)) {
            return new ActivityPayRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_record is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAYRECORD2: {
          if ("layout/activity_pay_record2_0".equals(tag)) {
            return new ActivityPayRecord2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_record2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCH: {
          if ("layout/activity_search_0".equals(tag)) {
            return new ActivitySearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSMSCODE: {
          if ("layout/activity_sms_code_0".equals(tag)) {
            return new ActivitySmsCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sms_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_BASEWEBACTIVITY: {
          if ("layout/base_web_activity_0".equals(tag)) {
            return new BaseWebActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for base_web_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGAME: {
          if ("layout/fragment_game_0".equals(tag)) {
            return new FragmentGameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_game is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGAMEGRID: {
          if ("layout/fragment_game_grid_0".equals(tag)) {
            return new FragmentGameGridBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_game_grid is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGAMEKU: {
          if ("layout/fragment_game_ku_0".equals(tag)) {
            return new FragmentGameKuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_game_ku is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMY: {
          if ("layout/fragment_my_0".equals(tag)) {
            return new FragmentMyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAYRECORD: {
          if ("layout/fragment_pay_record_0".equals(tag)) {
            return new FragmentPayRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pay_record is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not a key of INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * This overload has no case for any layout, so it returns null for every input that does not
   * throw. For a registered layout it still requires the first view to carry a tag and throws
   * RuntimeException when that tag is null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returning early for a null or empty array means views[0] below is only read when the array
    // has at least one element.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Inverse of the tag check in getDataBinder: maps a "layout/<name>_0" tag to its R.layout id, so
   * "layout/fragment_my_0" gives R.layout.fragment_my. A null or unrecognised tag gives 0, the
   * same "no layout" value used by the internal lookup.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so a missing key is turned into 0
    // explicitly.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Ids 0 to 3 give the names of the BR constants with those values, so 2 gives "pageIndex".
   * SparseArray.get returns null for any other id, and that null is passed straight back to the
   * caller.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The table is kept in a nested class, so its static block runs only when sKeys is first read.
   * Each key must stay equal to the value of the BR field of the same name, otherwise
   * convertBrIdToString reports the wrong name for an id.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "hasHisData");
      sKeys.put(2, "pageIndex");
      sKeys.put(3, "pageStatus");
    }
  }

  /**
   * The String keys are the same tags getDataBinder compares against. Each must match the literal
   * in the corresponding case there, or getLayoutId and getDataBinder disagree about which layout
   * a tagged view belongs to.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(19);

    static {
      sKeys.put("layout/activity_customer_service_0", com.limelight.R.layout.activity_customer_service);
      sKeys.put("layout/activity_home_0", com.limelight.R.layout.activity_home);
      sKeys.put("layout/activity_login_0", com.limelight.R.layout.activity_login);
      sKeys.put("layout/activity_msg_center_0", com.limelight.R.layout.activity_msg_center);
      sKeys.put("layout/activity_msg_notice_0", com.limelight.R.layout.activity_msg_notice);
      sKeys.put("layout/activity_pay_center_0", com.limelight.R.layout.activity_pay_center);
      sKeys.put("layout/activity_pay_center2_0", com.limelight.R.layout.activity_pay_center2);
      sKeys.put("layout/activity_pay_record_0", com.limelight.R.layout.activity_pay_record);
      sKeys.put("layout/activity_pay_record2_0", com.limelight.R.layout.activity_pay_record2);
      sKeys.put("layout/activity_search_0", com.limelight.R.layout.activity_search);
      sKeys.put("layout/activity_sms_code_0", com.limelight.R.layout.activity_sms_code);
      sKeys.put("layout/activity_splash_0", com.limelight.R.layout.activity_splash);
      sKeys.put("layout/base_web_activity_0", com.limelight.R.layout.base_web_activity);
      sKeys.put("layout/fragment_game_0", com.limelight.R.layout.fragment_game);
      sKeys.put("layout/fragment_game_grid_0", com.limelight.R.layout.fragment_game_grid);
      sKeys.put("layout/fragment_game_ku_0", com.limelight.R.layout.fragment_game_ku);
      sKeys.put("layout/fragment_home_0", com.limelight.R.layout.fragment_home);
      sKeys.put("layout/fragment_my_0", com.limelight.R.layout.fragment_my);
      sKeys.put("layout/fragment_pay_record_0", com.limelight.R.layout.fragment_pay_record);
    }
  }
}
