package unnamed;

/**
 * Stand-in for the ads SDK's ad request: it carries nothing.
 */
public class AdLoadRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdLoadRequest build() {
            return new AdLoadRequest();
        }
    }
}
