// Stand-in for the Eris adapter interceptor (lego.eris): not served; plain replacement that lets the project's code run.
package lego.eris;

public interface InitializationCallback {
    void onSuccess();

    void onFailure(Throwable error);
}
