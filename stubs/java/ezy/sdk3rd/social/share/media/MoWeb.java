// Stand-in for sdk3rd's MoWeb (ezy.sdk3rd.social), which no registry serves.
package ezy.sdk3rd.social.share.media;

/** Web page to share. */
public class MoWeb {
    public final String url;

    public MoWeb(String url) {
        this.url = url;
    }
}
