package unnamed;

/**
 * Stand-in for the ads SDK's ad listener: only the close callback is used.
 */
public abstract class AdEventListener {

    public void onAdClosed() {
    }
}
