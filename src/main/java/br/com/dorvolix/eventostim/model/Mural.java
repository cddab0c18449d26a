/*
 * A wall page: a total count and the list of Post objects. The list is stored by reference and
 * stays null until set.
 */
package br.com.dorvolix.eventostim.model;

import java.util.List;

public class Mural {

    private int total;
    private List<Post> posts;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }
}
