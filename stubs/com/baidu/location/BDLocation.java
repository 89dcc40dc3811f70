// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: there is no
// location service behind it, so a started client never reports a fix.
package com.baidu.location;

public class BDLocation {
    private final Address address;

    public BDLocation(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }

    public static class Address {
        public final String city;
        public final String district;
        public final String street;

        public Address(String city, String district, String street) {
            this.city = city;
            this.district = district;
            this.street = street;
        }
    }
}
