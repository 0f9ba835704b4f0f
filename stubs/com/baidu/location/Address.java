// Stand-in for the Baidu location SDK's Address (not the real library): holds the parts of an address.
package com.baidu.location;

public class Address {
    public final String city;
    public final String district;

    private Address(Builder builder) {
        this.city = builder.city;
        this.district = builder.district;
    }

    public static class Builder {
        private String city;
        private String district;

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Address build() {
            return new Address(this);
        }
    }
}
