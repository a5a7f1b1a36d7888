/*
 * Both values are set only in the constructor and have getters only, so a Language never changes
 * after it is created.
 */
package io.elteren.liana.beans;

/**
 * A language code with its display name.
 */
public class Language {

    private String languageCode;
    private String name;

    public Language(String languageCode, String name) {
        this.languageCode = languageCode;
        this.name = name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }
}
