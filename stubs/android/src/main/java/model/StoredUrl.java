// Stand-in for the Vungle SDK: a ping URL kept in its repository (to be sent again).
package model;

public class StoredUrl {
    public String url;

    public StoredUrl(String url) {
        this.url = url;
    }
}
