/*
 * Immutable description of one model: the constructor sets all four strings once and only getters
 * read them back.
 */
package meltatro.myospaz.meltatro.pojo;

/**
 * One motorcycle model; image is a file name on the dealer's site.
 */
public class ModelPojo {
    /**
     * Price stays text as given; nothing parses it or rejects null or empty values.
     */
    private String name, price, discription, image;

    public ModelPojo(String name, String price, String discription, String image) {
        this.name = name;
        this.price = price;
        this.discription = discription;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscription() {
        return discription;
    }

    public String getImage() {
        return image;
    }
}
