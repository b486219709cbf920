// Stand-in for sdk3rd's OnSucceed (ezy.sdk3rd.social), which no registry serves.
package ezy.sdk3rd.social.sdk;

/** Success of a share. */
public interface OnSucceed<T> {
    void onSucceed(T result);
}
