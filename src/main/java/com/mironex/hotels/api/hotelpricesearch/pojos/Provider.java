/*
 * Gson model of one provider's offer in a hotel price search, with name, logo, redirect address,
 * price and a tax flag; JSON keys match the field names.
 */
package com.mironex.hotels.api.hotelpricesearch.pojos;

import com.google.gson.annotations.Expose;

public class Provider {

    @Expose
    private String name;
    @Expose
    private String providerLogo;
    @Expose
    private String redirectUrl;
    /**
     * The price and the tax flag are boxed, so a missing key leaves null, and callers must check
     * for null before unboxing.
     */
    @Expose
    private Double price;
    @Expose
    private Boolean taxExclusive;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProviderLogo() {
        return providerLogo;
    }

    public void setProviderLogo(String providerLogo) {
        this.providerLogo = providerLogo;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Boolean getTaxExclusive() {
        return taxExclusive;
    }

    public void setTaxExclusive(Boolean taxExclusive) {
        this.taxExclusive = taxExclusive;
    }

}
