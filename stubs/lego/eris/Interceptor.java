// Stand-in for the Eris adapter interceptor (lego.eris): not served; plain replacement that lets the project's code run.
package lego.eris;

public interface Interceptor {
    /** True to keep the named adapter class from loading. */
    boolean intercept(String adapterName);
}
