/*
 * Plain data holder for a product: SKU, name, description and image list.
 */
package com.mivario.android.model;

public class Product {
    public String Sku;
    public String Name;
    public String Description;
    public String[] Images;
}
