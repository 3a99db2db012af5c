/*
 * Plain holder for the ad service's answer, nested as ServerParam to Data to a list of Adspace to
 * a list of Creative. Each Creative then holds a Banner image, an App, a Tracking entry, lists of
 * Event and AdNative, and a list of impression urls. The TK and AT enums give the allowed tracking
 * stages and click actions. Some fields have only a setter here, such as msg, admark, index and
 * tracking, so they can be filled but not read back through this class.
 */
package com.ly.adpoymer.model;

import java.util.List;

/**
 * The ad service's answer to an ad request: status code, message and the ad spaces with their
 * creatives.
 */
public class ServerParam {
    /**
     * Status code of the whole answer; defaults to 0 when unset.
     */
    private int code;
    private String msg;
    /**
     * Null until set, so a reader must check it before getAdspace.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Tracking stages: downloaded, install started, installed.
     */
    public enum TK {
        /**
         * Three stages in this order, so ordinal() gives dled 0, cins 1, insed 2.
         */
        dled, cins, insed
    }

    /**
     * Click actions: open a link, or download an app.
     */
    public enum AT {
        /**
         * The key that says how to read the event_value string beside it in Event.
         */
        link, app
    }

    /**
     * The data object: the ad spaces answered.
     */
    public static class Data {
        /**
         * May be null or empty. Reading a creative needs checks at this list and again at each
         * creative list below it.
         */
        private List<Adspace> adspace;

        public List<Adspace> getAdspace() {
            return adspace;
        }

        public void setAdspace(List<Adspace> adspace) {
            this.adspace = adspace;
        }
    }

    /**
     * One ad space: its id, its format (1 banner, 2 interstitial, 3 splash, 5 native) and its creatives.
     */
    public static class Adspace {
        private int aid;
        /**
         * An int code for the format; the values it can take are listed on the class comment
         * above.
         */
        private int adformat;
        /**
         * One ad space can carry several creatives, and nothing here picks between them.
         */
        private List<Creative> creative;

        public int getAid() {
            return aid;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public int getAdformat() {
            return adformat;
        }

        public void setAdformat(int adformat) {
            this.adformat = adformat;
        }

        public List<Creative> getCreative() {
            return creative;
        }

        public void setCreative(List<Creative> creative) {
            this.creative = creative;
        }
    }

    /**
     * One creative: its image, the app it advertises, its click events and its impression urls.
     */
    public static class Creative {
        private String admark;
        private int cid;
        private int index;
        private App app;
        private Banner banner;
        private Tracking tracking;
        /**
         * Any number of click actions, each an AT key with its string value. Null until set.
         */
        private List<Event> event;
        /**
         * The fields of a native creative, each one AdNative. A reader finds a field by its index
         * or index_value.
         */
        private List<AdNative> ad_native;
        /**
         * Spelled impresstion as it stands, which matches its getter and setter. Renaming the
         * field alone leaves the accessors unchanged.
         */
        private List<String> impresstion;

        public void setAdmark(String admark) {
            this.admark = admark;
        }

        public int getCid() {
            return cid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public App getApp() {
            return app;
        }

        public void setApp(App app) {
            this.app = app;
        }

        public Banner getBanner() {
            return banner;
        }

        public void setBanner(Banner banner) {
            this.banner = banner;
        }

        public void setTracking(Tracking tracking) {
            this.tracking = tracking;
        }

        public List<Event> getEvent() {
            return event;
        }

        public void setEvent(List<Event> event) {
            this.event = event;
        }

        public List<AdNative> getAd_native() {
            return ad_native;
        }

        public void setAd_native(List<AdNative> ad_native) {
            this.ad_native = ad_native;
        }

        public List<String> getImpresstion() {
            return impresstion;
        }

        public void setImpresstion(List<String> impresstion) {
            this.impresstion = impresstion;
        }
    }

    /**
     * The image of a creative.
     */
    public static class Banner {
        private int width;
        private int height;
        private String type;
        /**
         * Only creative_url has a getter; width, height and type can be set but not read back
         * through this class.
         */
        private String creative_url;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCreative_url() {
            return creative_url;
        }

        public void setCreative_url(String creative_url) {
            this.creative_url = creative_url;
        }
    }

    /**
     * The app a creative advertises.
     */
    public static class App {
        private String app_name;
        private String app_package;
        private String app_category;
        /**
         * An int, so a size over Integer.MAX_VALUE cannot be held here.
         */
        private int app_size;

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getApp_package() {
            return app_package;
        }

        public void setApp_package(String app_package) {
            this.app_package = app_package;
        }

        public void setApp_category(String app_category) {
            this.app_category = app_category;
        }

        public void setApp_size(int app_size) {
            this.app_size = app_size;
        }
    }

    /**
     * Tracking urls for one stage of an app download.
     */
    public static class Tracking {
        private TK tracking_key;
        /**
         * The urls for the one stage named by tracking_key. A creative holds a single Tracking, so
         * it holds urls for one stage.
         */
        private List<String> tracking_value;

        public void setTracking_key(TK tracking_key) {
            this.tracking_key = tracking_key;
        }

        public void setTracking_value(List<String> tracking_value) {
            this.tracking_value = tracking_value;
        }
    }

    /**
     * A click action: open a link or download an app.
     */
    public static class Event {
        private AT event_key;
        /**
         * Read together with event_key. The same string field holds whatever that key calls for.
         */
        private String event_value;

        public AT getEvent_key() {
            return event_key;
        }

        public void setEvent_key(AT event_key) {
            this.event_key = event_key;
        }

        public String getEvent_value() {
            return event_value;
        }

        public void setEvent_value(String event_value) {
            this.event_value = event_value;
        }
    }

    /**
     * One field of a native creative, named by index_value (title, description, icon, img).
     */
    public static class AdNative {
        /**
         * The position of this field among the creative's native fields.
         */
        private int index;
        private String index_value;
        private int required_field;
        /**
         * A string value whose meaning is set by index_value, such as a title's text or an image's
         * url.
         */
        private String required_value;
        private int template_id;
        private int action_type;
        private String type;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getIndex_value() {
            return index_value;
        }

        public void setIndex_value(String index_value) {
            this.index_value = index_value;
        }

        public void setRequired_field(int required_field) {
            this.required_field = required_field;
        }

        public String getRequired_value() {
            return required_value;
        }

        public void setRequired_value(String required_value) {
            this.required_value = required_value;
        }

        public void setTemplate_id(int template_id) {
            this.template_id = template_id;
        }

        public void setAction_type(int action_type) {
            this.action_type = action_type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
