package com.limelight.nvstream.http;

import com.limelight.bean.GameTypeBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A game as the platform server lists it (Gson fills the fields from its JSON), and as the
 * streaming host's applist names it (appName, appId, HDR).
 */
public class NvApp {
    private String appName = "";
    private String appId = "";
    private boolean hdrSupported;

    public String name = "";
    public String id = "";
    public String game_id = "";
    public String game_no = "";
    public String logo = "";
    public String img_url = "";
    public String image_url = "";
    public String landing_type = "";
    public String landing_info = "";
    public List<GameTypeBean> game_types = new ArrayList<>();
    public boolean isHot;
    public String rec_logo = "";
    public String rec_desc = "";
    public String started_at_str = "";
    public NvApp game;
    public String game_name = "";
    public String game_logo = "";
    public String game_title = "";
    public String game_desc = "";
    public String created_at = "";
    public boolean is_read;

    public NvApp() {
    }

    public NvApp(String appName, String appId, boolean hdrSupported) {
        this.appName = appName;
        this.appId = appId;
        this.hdrSupported = hdrSupported;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isHdrSupported() {
        return hdrSupported;
    }
}
