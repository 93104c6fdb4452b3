/*
 * Holds one product record filled by Gson. Each field is bound to a capitalized JSON key through
 * @SerializedName, and @Expose marks it for Gson setups that only handle exposed fields. The
 * record is read-only from outside: it has getters and no setters.
 */
package com.altario.scan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Product {

    @SerializedName("ProductId")
    @Expose
    private String productId;

    @SerializedName("ProductName")
    @Expose
    private String productName;


    @SerializedName("Brand")
    @Expose
    private String brand;


    @SerializedName("Size")
    @Expose
    private String size;

    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("SKU")
    @Expose
    private String sku;

    @SerializedName("SearchedSKU")
    @Expose
    private String searchedSku;
    /**
     * Both lists start out empty, so a product built without these keys yields an empty list
     * rather than null.
     */
    @SerializedName("Links")
    @Expose
    private List<Object> links = new ArrayList<>();
    @SerializedName("ImageLinks")
    @Expose
    private List<ImageLink> imageLinks = new ArrayList<>();


    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getBrand() {
        return brand;
    }

    public String getSize() {
        return size;
    }

    public String getSku() {
        return sku;
    }

    public String getDescription() {
        return description;
    }

    public String getSearchedSku() {
        return searchedSku;
    }

    public List<ImageLink> getImageLinks() {
        return imageLinks;
    }
}
