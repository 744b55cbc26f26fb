package org.galsalor.caterpillar.blogging;

/**
 * One category of a blog. toString returns the name, so the category combo lists categories
 * by name.
 */
public class BlogCategory {
    Blog blog;
    String categoryId;
    String categoryName;

    public void setBlog(Blog blog) {
        this.blog = blog;
    }

    /**
     * @return the id of the blog this category belongs to.
     */
    public String getBlogId() {
        return blog.getId();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String toString() {
        return categoryName;
    }
}
