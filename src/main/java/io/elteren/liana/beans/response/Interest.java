package io.elteren.liana.beans.response;

/**
 * One entry of the interests catalogue, with its English name in localization.en.
 */
public class Interest {

    private String id;
    private Localization localization;

    public String getId() {
        return id;
    }

    public Localization getLocalization() {
        return localization;
    }

    public static class Localization {
        private String en;

        public String getEn() {
            return en;
        }
    }
}
