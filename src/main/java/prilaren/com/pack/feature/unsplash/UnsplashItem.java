package prilaren.com.pack.feature.unsplash;

import com.alibaba.fastjson.JSONObject;

/**
 * One photo of an Unsplash search result. Bundled photos (isLocal) name their asset under
 * assets/unsplash in image.
 */
public class UnsplashItem {
    public String color;
    public String image;
    public boolean isLocal;
    public Urls urls = new Urls();
    public User user = new User();
    public Links links = new Links();

    /** Reads a "results" entry of the search API; missing parts stay null. */
    public UnsplashItem(JSONObject json) {
        color = json.getString("color");
        image = json.getString("image");
        isLocal = json.getBooleanValue("isLocal");
        JSONObject u = json.getJSONObject("urls");
        if (u != null) {
            urls.small = u.getString("small");
            urls.regular = u.getString("regular");
        }
        JSONObject us = json.getJSONObject("user");
        if (us != null) {
            user.name = us.getString("name");
            JSONObject userLinks = us.getJSONObject("links");
            user.html = userLinks != null ? userLinks.getString("html") : us.getString("html");
        }
        JSONObject l = json.getJSONObject("links");
        if (l != null) {
            links.download_location = l.getString("download_location");
        }
    }

    public static class Urls {
        public String small;
        public String regular;
    }

    public static class User {
        public String name;
        /** The profile page. */
        public String html;
    }

    public static class Links {
        public String download_location;
    }
}
