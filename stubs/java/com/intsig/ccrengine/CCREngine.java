/*
 * Fields are package-private with only getters; here only the scan screen, in the same package,
 * fills them.
 */
package com.intsig.ccrengine;

import java.io.Serializable;

/**
 * Stand-in for the bank-card recognition engine (com.intsig.ccrengine.CCREngine). Only its result
 * type is used: what a scan of a bank card read, returned by ISCardScanActivity as
 * EXTRA_KEY_RESULT. A code above 0 means the card was read and its images were written.
 */
public class CCREngine {

    public static class ResultData implements Serializable {

        int code;
        String cardNumber, cardHolderName, cardValidThru, cardInsName, bankCardType, creditCardType, cardInsId;

        public int getCode() {
            return code;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getCardHolderName() {
            return cardHolderName;
        }

        public String getCardValidThru() {
            return cardValidThru;
        }

        public String getCardInsName() {
            return cardInsName;
        }

        public String getBankCardType() {
            return bankCardType;
        }

        public String getCreditCardType() {
            return creditCardType;
        }

        public String getCardInsId() {
            return cardInsId;
        }
    }
}
