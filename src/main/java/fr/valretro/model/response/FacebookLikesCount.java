/*
 * Holds a page's name, id and like count; only the count is readable.
 */
package fr.valretro.model.response;

public class FacebookLikesCount {
    private String name;
    private String id;
    private int likes;

    public int getLikes() {
        return likes;
    }
}
