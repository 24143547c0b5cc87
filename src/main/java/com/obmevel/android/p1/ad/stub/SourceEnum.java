/*
 * Lists the two ad sources with their code strings and descriptions; the stubs match a slot's
 * source string against these codes through codeEquals.
 */
package com.obmevel.android.p1.ad.stub;

public enum SourceEnum {
    // gdt and csj
    GDT("gdt", "GDT ad"),
    CSJ("csj", "toutiao ad"),
    ;

    public String mCode;
    public String mMessage;

    SourceEnum(String code, String message) {
        this.mCode = code;
        this.mMessage = message;
    }

    public String code() {
        return this.mCode;
    }

    public boolean codeEquals(String code) {
        return this.mCode.equals(code);
    }

    /**
     * Overloads Object.equals rather than overriding it, and compares two constants by code.
     */
    public boolean equals(SourceEnum s) {
        return this.mCode.equals(s.code());
    }

    public String message() {
        return this.mMessage;
    }
}
