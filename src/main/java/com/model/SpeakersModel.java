package com.model;

/**
 * One speaker: the server's fields plus the bio and email columns of the speakers table. title is
 * not stored in the table, so a speaker read back from the database has none.
 */
public class SpeakersModel {

    private String id, title, name, suffix, email, organization, thumbnailUrl, bio;

    public SpeakersModel() {
    }

    /**
     * DatabaseHelper.fetchSessionSpeaker builds each joined speaker with this, giving "" as the
     * title (the table has none) and the name column as the id.
     */
    public SpeakersModel(String id, String title, String name, String suffix, String email,
                         String organization, String thumbnailUrl) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.suffix = suffix;
        this.email = email;
        this.organization = organization;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
}
