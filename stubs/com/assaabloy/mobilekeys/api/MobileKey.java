package com.assaabloy.mobilekeys.api;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * A room key issued to the endpoint. A card number "&lt;prefix&gt;#&lt;lock service code&gt;" names
 * the locks that it opens.
 */
public class MobileKey {

    private final String label;
    private final String cardNumber;

    public MobileKey(String label, String cardNumber) {
        this.label = label;
        this.cardNumber = cardNumber;
    }

    public String getLabel() {
        return label;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public String toString() {
        return "MobileKey{label='" + label + "', cardNumber='" + cardNumber + "'}";
    }
}
