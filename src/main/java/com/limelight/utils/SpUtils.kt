/*
 * Wraps the app's SharedPreferences behind fixed keys and typed getters and setters, all reached
 * through GameApplication.getInstance(). Most accessors use the private file named by DATA_BASE.
 * setXYProcess instead writes the default preferences and also updates a PreferenceConfiguration
 * in memory. Every accessor swallows exceptions, so readers fall back to a fixed value and writers
 * silently do nothing.
 */
package com.limelight.utils

import android.content.Context
import android.preference.PreferenceManager
import com.limelight.GameApplication
import com.limelight.preferences.PreferenceConfiguration

object SpUtils {


    private const val INPUT_SWITCH_KEY = "input_switch"
    /**
     * Defaults to true when the key was never written, yet returns false if the lookup throws, for
     * example when getInstance() is null and !! fails.
     */
    fun getInputSwitch() =
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .getBoolean(INPUT_SWITCH_KEY, true)
        } catch (e: Exception) {
            false
        }
    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * failed disk write is not reported here.
     */
    fun setInputSwitch(status: Boolean) {
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(INPUT_SWITCH_KEY, status)
                .apply()
        } catch (_: Exception) {
        }
    }


    /**
     * Name of the private preferences file used by every key-based accessor except setXYProcess.
     */
    const val DATA_BASE = "jinsu_game"

    const val CPU_SWITCH_KEY = "cpu_switch"

    /**
     * Unlike the input switch, this gives false both when unset and on error.
     */
    fun getCpuSwitch() =
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .getBoolean(CPU_SWITCH_KEY, false)
        } catch (e: Exception) {
            false
        }


    fun setCpuSwitch(status: Boolean) {
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(CPU_SWITCH_KEY, status)
                .apply()
        } catch (_: Exception) {
        }
    }

    /**
     * 电竞键盘
     */
    const val PC_KEYBOARD_KEY = "pc_keyboard_switch"

    /**
     * Gives false when unset or on error.
     */
    fun getPcKeyBoardSwitch() =
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .getBoolean(PC_KEYBOARD_KEY, false)
        } catch (e: Exception) {
            false
        }

    fun setPcKeyBoardSwitch(status: Boolean) {
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PC_KEYBOARD_KEY, status)
                .apply()
        } catch (_: Exception) {
        }
    }

    /**
     * 视角灵敏度
     */
    fun setXYProcess(process: Int, prefConfig: PreferenceConfiguration) {
        // Writes one value to both the X and Y sensitivity keys of the default preferences, not
        // DATA_BASE, then copies it into prefConfig so the running session sees it; if
        // getInstance() is null, nothing is written or copied.
        try {
            GameApplication.getInstance()!!.run {
                val pref = PreferenceManager.getDefaultSharedPreferences(this)
                pref.edit()
                    .putInt("seekbar_touch_sensitivity_opacity_x", process)
                    .apply()
                pref.edit()
                    .putInt("seekbar_touch_sensitivity_opacity_y", process)
                    .apply()
                prefConfig.touchSensitivityX = process
                prefConfig.touchSensitivityY = process
            }
        } catch (_: Exception) {
        }
    }

    /**
     * A missing key and an error both give 0, so a stored 0 cannot be told apart from absence.
     */
    fun getInt(key: String) =
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .getInt(key, 0)
        } catch (e: Exception) {
            0
        }

    /**
     * A missing key and any exception both give an empty string.
     */
    fun getString(key: String) =
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .getString(key, "")!!
        } catch (e: Exception) {
            ""
        }

    /**
     * The caller's default applies only when the key is absent; on an exception the result is
     * false whatever value was passed.
     */
    fun getBoolean(key: String, value: Boolean) =
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .getBoolean(key, value)
        } catch (e: Exception) {
            false
        }

    /**
     * Each put method opens a fresh editor per call, writes with apply(), and drops any exception.
     */
    fun putString(key: String, value: String) {
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply()
        } catch (_: Exception) {
        }
    }

    fun putInt(key: String, value: Int) {
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply()
        } catch (_: Exception) {
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        try {
            GameApplication.getInstance()!!
                .getSharedPreferences(DATA_BASE, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply()
        } catch (_: Exception) {
        }
    }

    /**
     * Key strings for the generic get and put methods above, which keep them in the DATA_BASE
     * file.
     */
    const val GAME_TYPES_KEY = "game_type_key"
    const val MSG_KG_KEY = "msg_is_open"
    const val MSG_KG_ID = "kg_id_"
    const val UID_KEY = "userId"
    const val TOKEN_KEY = "kg_id_token"
    const val AES_KEY = "aes_key"
    const val JWT_KEY = "jwt"
    const val MEMBER_KEY = "member_key"
    const val APP_IMEI_KEY = "app_imei"
    const val PRIVACY_KEY = "privacy_key"
    const val GUIDE_KEY = "guide_version_"
    const val KG_GAME_SX = "kg_id__87"
}
