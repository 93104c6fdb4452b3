package com.altario.CircularData.s2g.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Class Product.
 */
public class Product implements Serializable, Comparable {
	/**
	 * Equality and variant matching rest on productId alone, while sorting uses a key built from
	 * brand, name and size. The stream form is written by hand in writeObject and
	 * readObject.
	 */
	private String productId;
	private String size;
	private String regularPrice;
	
	private String nutritionHtml;
	private boolean inStock;
	/**
	 * Starts true, so a product built with the no-arg constructor counts as available until set
	 * otherwise.
	 */
	private boolean available = true;
	
	private boolean hidden;
	private String sku;
	private String price;
	private String unitPrice;
	private String pricePerUnit;
	
	private String categoryName;
	private String department;
	
	private String currentPrice;
	private String salePrice;
	private String description;
	private String origin;
	
	private String imageUrl;
	private String thumbnailUrl;
	private String lineTotal;
	private Drawable imageDrawable;
	private Bitmap thumbnail;
	private Bitmap largeImage;
	
	private String aisle;
	private String shelf;

	private boolean onSale;
	private int requestedQuantity;
	
	private String brand;
	private List<ProductLabel> productLabels;
	private boolean featured;
	private boolean restricted;
	private boolean discounted;

	private int priority;
	private String sortKey;

	private String name;
	/**
	 * Starts as an empty string rather than null for products built with the no-arg constructor.
	 */
	private String title = "";
	private String notes;
	private Map<String, String> variants;
	private HashMap<String, String> options;
	private HashMap<String, String> attributes;
	/**
	 * The cart item type sent with an add request: "product", or "userdefined" for a free-text item.
	 */
	private String itemType;
	
	/**
	 * Copies every field one by one. A field added to the class must also be added here, or the
	 * copy keeps that field's default.
	 */
	public Product(Product p) {
		this.sortKey = p.sortKey;
		this.brand = p.brand;
		this.categoryName = p.categoryName;
		this.currentPrice = p.currentPrice;
		this.imageUrl = p.imageUrl;
		this.description = p.description;
		this.price = p.price;
		this.inStock = p.inStock;
		this.featured = p.featured;
		this.onSale = p.onSale;
		this.restricted = p.restricted;
		this.hidden = p.hidden;
		this.discounted = p.discounted;
		this.available = p.available;
		this.productId = p.productId;
		this.thumbnailUrl = p.thumbnailUrl;
		this.lineTotal = p.lineTotal;
		this.name = p.name;
		this.title = p.title;
		this.confirmedQuantity = p.confirmedQuantity;
		this.requestedQuantity = p.requestedQuantity;
		this.regularPrice = p.regularPrice;
		this.size = p.size;
		this.sku = p.sku;
		this.nutritionHtml = p.nutritionHtml;
		this.salePrice = p.salePrice;
		this.unitPrice = p.unitPrice;
		this.pricePerUnit = p.pricePerUnit;
		this.origin = p.origin;
		this.department = p.department;
		this.aisle = p.aisle;
		this.shelf = p.shelf;
		this.notes = p.notes;
		// reference fields below are shared with the source product, not copied
		this.attributes = p.attributes;
		this.imageDrawable = p.imageDrawable;
		this.thumbnail = p.thumbnail;
		this.largeImage = p.largeImage;
		this.variants = p.variants;
		this.options = p.options;
		this.productLabels = p.productLabels;
		this.priority = p.priority;		
		this.itemType = p.itemType;
	}
	
	public Product() {
	}

	/**
	 * Although declared after the constructors, this initializer runs before either constructor
	 * body. New products start at quantity 1, and the copy constructor then overwrites it.
	 */
	private int confirmedQuantity = 1;

	/**
	 * Gets the brand.
	 *
	 * @return the brand
	 */
	public String getBrand() {
		return brand;
	}

	/**
	 * Sets the brand.
	 *
	 * @param brand the new brand
	 */
	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Gets the current price.
	 *
	 * @return the current price
	 */
	public String getCurrentPrice() {
		return currentPrice;
	}

	/**
	 * Sets the current price.
	 *
	 * @param currentPrice the new current price
	 */
	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the price.
	 *
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * Sets the price.
	 *
	 * @param price the new price
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Gets the in stock flag.
	 *
	 * @return the in stock flag
	 */
	public boolean isInStock() {
		return inStock;
	}

	/**
	 * Sets the in stock flag.
	 *
	 * @param inStock the new in stock flag
	 */
	public void setInStock(boolean inStock) {
		this.inStock = inStock;
	}
	
	/**
	 * Gets the productId.
	 *
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * Sets the productId.
	 *
	 * @param productId the new productId
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Gets the thumbnail url.
	 *
	 * @return the thumbnail url
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * Sets the thumbnail url.
	 *
	 * @param thumbnailUrl the new thumbnail url
	 */
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * Gets the line total.
	 *
	 * @return the line total
	 */
	public String getLineTotal() {
		return lineTotal;
	}

	/**
	 * Sets the line total.
	 *
	 * @param lineTotal the new line total
	 */
	public void setLineTotal(String lineTotal) {
		this.lineTotal = lineTotal;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 *
	 * @param title the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gets the requested quantity.
	 *
	 * @return the requested quantity
	 */
	public int getRequestedQuantity() {
		return requestedQuantity;
	}

	/**
	 * Sets the requested quantity.
	 *
	 * @param requestedQuantity the new requested quantity
	 */
	public void setRequestedQuantity(int requestedQuantity) {
		this.requestedQuantity = requestedQuantity;
	}

	/**
	 * Gets the confirmed quantity.
	 *
	 * @return the confirmed quantity
	 */
	public int getConfirmedQuantity() {
		return confirmedQuantity;
	}

	/**
	 * Sets the confirmed quantity.
	 *
	 * @param confirmedQuantity the new confirmed quantity
	 */
	public void setConfirmedQuantity(int confirmedQuantity) {
		this.confirmedQuantity = confirmedQuantity;
	}

	/**
	 * Gets the regular price.
	 *
	 * @return the regular price
	 */
	public String getRegularPrice() {
		return regularPrice;
	}

	/**
	 * Sets the regular price.
	 *
	 * @param regularPrice the new regular price
	 */
	public void setRegularPrice(String regularPrice) {
		this.regularPrice = regularPrice;
	}

	/**
	 * Gets the size.
	 *
	 * @return the size
	 */
	public String getSize() {
		return size;
	}

	/**
	 * Sets the size.
	 *
	 * @param size the new size
	 */
	public void setSize(String size) {
		this.size = size;
	}
	/**
	 * Gets the image url.
	 *
	 * @return the image url
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Sets the image url.
	 *
	 * @param imageUrl the new image url
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	public Drawable getImageDrawable() {
		return imageDrawable;
	}

	public void setImageDrawable(Drawable imageDrawable) {
		this.imageDrawable = imageDrawable;
	}

	/**
	 * @return the thumbnail
	 */
	public Bitmap getThumbnail() {
		return thumbnail;
	}

	/**
	 * @param thumbnail the thumbnail to set
	 */
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @return the largeImage
	 */
	public Bitmap getLargeImage() {
		return largeImage;
	}

	/**
	 * @param largeImage the largeImage to set
	 */
	public void setLargeImage(Bitmap largeImage) {
		this.largeImage = largeImage;
	}
	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getNutritionHtml() {
		return nutritionHtml;
	}

	public void setNutritionHtml(String nutritionHtml) {
		this.nutritionHtml = nutritionHtml;
	}

	/**
	 * @return the options
	 */
	public HashMap<String, String> getOptions() {
		return options;
	}

	/**
	 * @param options the options to set
	 */
	public void setOptions(HashMap<String, String> options) {
		this.options = options;
	}

	/**
	 * @return the variants
	 */
	public Map<String, String> getVariants() {
		return variants;
	}

	/**
	 * @param variants the variants to set
	 */
	public void setVariants(Map<String, String> variants) {
		this.variants = variants;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @param sortKey the sortKey to set
	 */
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * @param categoryName the categoryName to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * @return the salePrice
	 */
	public String getSalePrice() {
		return salePrice;
	}

	/**
	 * @param salePrice the salePrice to set
	 */
	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	/**
	 * @return the unitPrice
	 */
	public String getUnitPrice() {
		return unitPrice;
	}

	/**
	 * @param unitPrice the unitPrice to set
	 */
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	/**
	 * @return the pricePerUnit
	 */
	public String getPricePerUnit() {
		return pricePerUnit;
	}

	/**
	 * @param pricePerUnit the pricePerUnit to set
	 */
	public void setPricePerUnit(String pricePerUnit) {
		this.pricePerUnit = pricePerUnit;
	}

	/**
	 * @return the origin
	 */
	public String getOrigin() {
		return origin;
	}

	/**
	 * @param origin the origin to set
	 */
	public void setOrigin(String origin) {
		this.origin = origin;
	}

	/**
	 * @return the department
	 */
	public String getDepartment() {
		return department;
	}

	/**
	 * @param department the department to set
	 */
	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * @param onSale the onSale to set
	 */
	public void setOnSale(boolean onSale) {
		this.onSale = onSale;
	}

	/**
	 * The sale flag.
	 */
	public boolean isOnSale() {
		return onSale;
	}

	/**
	 * @return the aisle
	 */
	public String getAisle() {
		return aisle;
	}

	/**
	 * @param aisle the aisle to set
	 */
	public void setAisle(String aisle) {
		this.aisle = aisle;
	}

	/**
	 * @return the shelf
	 */
	public String getShelf() {
		return shelf;
	}

	/**
	 * @param shelf the shelf to set
	 */
	public void setShelf(String shelf) {
		this.shelf = shelf;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @return the productLabels
	 */
	public List<ProductLabel> getProductLabels() {
		return productLabels;
	}

	/**
	 * @param productLabels the productLabels to set
	 */
	public void setProductLabels(List<ProductLabel> productLabels) {
		this.productLabels = productLabels;
	}
	
	/**
	 * @return the featured
	 */
	public boolean getFeatured() {
		return featured;
	}

	/**
	 * @param featured the featured to set
	 */
	public void setFeatured(boolean featured) {
		this.featured = featured;
	}
	
	public boolean getRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public boolean getHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean getDiscounted() {
		return discounted;
	}

	public void setDiscounted(boolean discounted) {
		this.discounted = discounted;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public boolean getAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	/**
	 * Orders products by compareByName. A non-Product argument throws ClassCastException, and a
	 * null one sorts before this product.
	 */
	@Override
	public int compareTo(Object another) {
		return this.compareByName((Product) another);
	}	
	
    /**
     * Writes fields in a fixed order that readObject must read back in exactly the same order and
     * with the same kind of call. Adding, removing or moving a field on one side alone breaks
     * every stream. The Drawable and Bitmap fields are not written, so a restored product has them
     * null and must load its images again from the URLs.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException 	{
        stream.writeObject(brand);
        stream.writeObject(currentPrice);
        stream.writeObject(description);
        stream.writeObject(price);
        // onSale goes out as a raw boolean, so it must be read back with readBoolean.
        stream.writeBoolean(inStock);
        stream.writeObject(productId);
        stream.writeObject(thumbnailUrl);
        stream.writeObject(lineTotal);
        stream.writeObject(name);
        stream.writeObject(title);
        stream.writeInt(confirmedQuantity);
        stream.writeInt(requestedQuantity);
        stream.writeObject(regularPrice);
        stream.writeObject(size);
        stream.writeObject(imageUrl);
        stream.writeObject(sku);
        stream.writeObject(nutritionHtml);
        stream.writeObject(attributes);
        stream.writeObject(variants);
        stream.writeObject(options);
        stream.writeInt(priority);
        stream.writeObject(sortKey);
        stream.writeObject(categoryName);
        stream.writeObject(salePrice);
        stream.writeObject(unitPrice);
        stream.writeObject(pricePerUnit);
        stream.writeObject(origin);
        stream.writeObject(department);
        // From here on, booleans are boxed and written as Boolean objects, not raw booleans, so
        // readObject reads them with readObject and a cast.
        stream.writeObject(onSale);
        stream.writeObject(aisle);
        stream.writeObject(shelf);
        stream.writeObject(notes);
        stream.writeObject(productLabels);
        stream.writeObject(featured);
        stream.writeObject(restricted);
        stream.writeObject(hidden);
        stream.writeObject(discounted);
        stream.writeObject(available);
        stream.writeObject(itemType);
    }
    
    /**
     * Mirror of writeObject. Field initializers do not run on deserialization, so every value,
     * including available and confirmedQuantity, comes from the stream.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException 	{
        brand = (String) stream.readObject();
        currentPrice = (String) stream.readObject();
        description = (String) stream.readObject();
        price = (String) stream.readObject();
        inStock = stream.readBoolean();
        productId = (String) stream.readObject();
        thumbnailUrl = (String) stream.readObject();
        lineTotal = (String) stream.readObject();
        name = (String) stream.readObject();
        title = (String) stream.readObject();
        confirmedQuantity = stream.readInt();
        requestedQuantity = stream.readInt();
        regularPrice = (String) stream.readObject();
        size = (String) stream.readObject();
        imageUrl = (String) stream.readObject();
        sku = (String) stream.readObject();
        nutritionHtml = (String) stream.readObject();
        // The maps are cast back to HashMap, so variants must hold a HashMap or null when written,
        // or reading fails with ClassCastException.
        attributes = (HashMap<String, String>) stream.readObject();
        variants = (HashMap<String, String>) stream.readObject();
        options = (HashMap<String, String>) stream.readObject();
        priority = stream.readInt();
        sortKey = (String) stream.readObject();
        categoryName = (String) stream.readObject();
        salePrice = (String) stream.readObject();
        unitPrice = (String) stream.readObject();
        pricePerUnit = (String) stream.readObject();
        origin = (String) stream.readObject();
        department = (String) stream.readObject();
        // Unboxing never meets null here, because writeObject always writes a boxed primitive for
        // these fields.
        onSale = (Boolean) stream.readObject();
        aisle = (String) stream.readObject();
        shelf = (String) stream.readObject();
        notes = (String) stream.readObject();
        productLabels = (List<ProductLabel>) stream.readObject();
        featured = (Boolean) stream.readObject();
        restricted = (Boolean) stream.readObject();
        hidden = (Boolean) stream.readObject();
        discounted = (Boolean) stream.readObject();
        available = (Boolean) stream.readObject();
        itemType = (String) stream.readObject();

    }
    
    /* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		// Two products are equal when their productIds match, whatever their other fields. Both
		// productIds must be non-null.
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (!(other instanceof Product))
			return false;
		
		Product otherProduct = (Product) other;
			
			return this.productId.compareTo(otherProduct.getProductId()) == 0;
	}

	@Override
	public int hashCode() {
		return productId == null ? 0 : productId.hashCode();
	}
    
    /**
     * When this product has variants, only the variant ids are checked, not its own productId.
     * Without variants it compares productIds as equals does. Variants must be non-null. Example:
     * variants {"small"="101", "large"="102"} match a product with id "102", but not one carrying
     * this product's own id unless that id is also listed.
     */
    public boolean matchesAnyId(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (!(other instanceof Product))
			return false;
		
		Product otherProduct = (Product) other;

		if(variants.size()!=0) {
			for(String id : variants.values()) {
				if(id.compareTo(otherProduct.getProductId()) == 0) {
					return true;
				}
			}
			return false;
		}

		return this.productId.compareTo(otherProduct.getProductId()) == 0;
	}
    
    /**
     * Returns 1 for null, so null sorts first, and 0 whenever equals holds, even if the names
     * differ. Otherwise it compares a key made of brand, name and size joined together, with
     * null parts skipped, lowercased, and stripped of everything but ASCII letters and digits.
     * Example: brand "Acme", name "Corn-Flakes" and size "12 oz" give "acmecornflakes12oz".
     */
    public int compareByName(Product otherProduct) {
		
		if (otherProduct == null)
			return 1;
		
		if(this.equals(otherProduct)) {
			return 0;
		}

    	StringBuilder thisBuilder = new StringBuilder();
    	StringBuilder otherBuilder = new StringBuilder();
    	if(this.getBrand() != null) {
    		thisBuilder.append(this.getBrand());
    	}
    	if(otherProduct.getBrand() != null) {
    		otherBuilder.append(otherProduct.getBrand());
    	}
    	
    	if(this.getName() != null) {
    		thisBuilder.append(this.getName());
    	}
    	if(otherProduct.getName() != null) {
    		otherBuilder.append(otherProduct.getName());
    	}
    	if(this.getSize() != null) {
    		thisBuilder.append(this.getSize());
    	}
    	if(otherProduct.getSize() != null) {
    		otherBuilder.append(otherProduct.getSize());
    	}
    	
        // Accented and other non-ASCII letters are dropped as well, so "Café" and "Caf" give the
        // same key.
        String unsortedThisString = thisBuilder.toString().toLowerCase(Locale.getDefault()).replaceAll("[^A-Za-z0-9]", "");
        String unsortedOtherString = otherBuilder.toString().toLowerCase().replaceAll("[^A-Za-z0-9]", "");
        
        return unsortedThisString.compareTo(unsortedOtherString);
	}
}
