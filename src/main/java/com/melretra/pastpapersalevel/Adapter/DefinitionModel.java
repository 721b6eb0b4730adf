/*
 * Holds one definition as three strings set once in the constructor and only read through the
 * getters, so an entry cannot change after it is built.
 */
package com.melretra.pastpapersalevel.Adapter;

/**
 * One entry of res/raw/definitions_database, shown on MainActivity's definition card.
 */
public class DefinitionModel {

    private final String subject;
    private final String title;
    private final String body;

    public DefinitionModel(String subject, String title, String body) {
        this.subject = subject;
        this.title = title;
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
