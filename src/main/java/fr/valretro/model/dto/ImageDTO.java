package fr.valretro.model.dto;

/**
 * Image of an encart: ImageURL is relative to the web service base, ImageData is Base64.
 */
public class ImageDTO {

    private String ImageURL;
    private String ImageData;

    public ImageDTO(String imageURL) {
        ImageURL = imageURL;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public String getImageData() {
        return ImageData;
    }
}
