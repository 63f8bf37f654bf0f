/*
 * Models a contact list: Contacts wraps a list of Contact items, each with identity, organisation
 * and status strings, phone numbers, four lists of categorised Info blocks, and the contact's
 * diversions. Info groups key/value Entry pairs under a category. Every class exposes getters
 * only, so a list field that was never set is returned as null, not as an empty list.
 */
package se.talrimex.one.common.data.model;

import java.util.List;

public class Contacts {
    private List<Contact> items;

    public List<Contact> getItems() {
        return items;
    }

    public static class Contact {
        private String id;
        private String name;
        private String email;
        private String organization;
        private String department;
        private String availableAt;
        private String lineStatus;
        /**
         * Four parallel Info lists that this code tells apart only by their position; each is
         * returned exactly as stored.
         */
        private List<Info> info1;
        private List<Info> info2;
        private List<Info> info3;
        private List<Info> info4;
        private List<PhoneNumber> phoneNumbers;
        /**
         * Diversions reuse the One.Diversion model, so a contact's diversions have the same shape
         * as the user's own diversion data.
         */
        private List<One.Diversion> diversions;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getOrganization() {
            return organization;
        }

        public String getDepartment() {
            return department;
        }

        public String getAvailableAt() {
            return availableAt;
        }

        public String getLineStatus() {
            return lineStatus;
        }

        public List<Info> getInfo1() {
            return info1;
        }

        public List<Info> getInfo2() {
            return info2;
        }

        public List<Info> getInfo3() {
            return info3;
        }

        public List<Info> getInfo4() {
            return info4;
        }

        public List<One.Diversion> getDiversions() {
            return diversions;
        }

        public List<PhoneNumber> getPhoneNumbers() {
            return phoneNumbers;
        }

        /**
         * Pairs a number string with a free-form type string; neither is parsed or checked here.
         */
        public static class PhoneNumber {
            private String number;
            private String type;

            public String getNumber() {
                return number;
            }

            public String getType() {
                return type;
            }
        }

        /**
         * A category label with its list of key/value entries; getEntry returns the stored list
         * itself.
         */
        public static class Info {
            private String category;
            private List<Entry> entry;

            public String getCategory() {
                return category;
            }

            public List<Entry> getEntry() {
                return entry;
            }

            public static class Entry {
                private String key;
                private String value;

                public String getKey() {
                    return key;
                }

                public String getValue() {
                    return value;
                }
            }

        }
    }
}
