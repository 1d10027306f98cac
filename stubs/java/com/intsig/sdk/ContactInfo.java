package com.intsig.sdk;

import java.util.ArrayList;

/**
 * Stand-in for the business-card recognition SDK's contact (com.intsig.sdk.ContactInfo): the items
 * read from one card. Item types: 1 name, 2 e-mail, 3 phone (with a sub-type), 4 company,
 * 5 address; other types are kept as plain items.
 */
public class ContactInfo {

    public ArrayList<ContactItem> items = new ArrayList<ContactItem>();

    public static class ContactItem {
        public int type;
        final String value;

        ContactItem(int type, String value) {
            this.type = type;
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class NameItem extends ContactItem {
        NameItem(String value) {
            super(1, value);
        }
    }

    public static class EmailItem extends ContactItem {
        EmailItem(String value) {
            super(2, value);
        }
    }

    public static class PhoneItem extends ContactItem {
        private final int subType;

        PhoneItem(int subType, String value) {
            super(3, value);
            this.subType = subType;
        }

        public int getSubType() {
            return subType;
        }
    }

    public static class CompanyItem extends ContactItem {
        CompanyItem(String value) {
            super(4, value);
        }

        public String getCompany() {
            return value;
        }
    }

    public static class AddressItem extends ContactItem {
        AddressItem(String value) {
            super(5, value);
        }

        public String getAddress() {
            return value;
        }
    }
}
