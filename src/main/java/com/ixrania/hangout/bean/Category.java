/*
 * Category tree node carrying an id, a type code, a display name and a describer, with child
 * categories in sub. toString shows the name, so lists and pickers can display nodes directly.
 */
package com.ixrania.hangout.bean;

import java.util.List;

public class Category {
    /**
     * total : 10
     * list : [{"id":23,"name":"电影","describer":"Movie","type":2,"image":null,"code":null,"sub":[{"id":24,"name":"喜剧","describer":"Comedy","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":25,"name":"爱情","describer":"Love","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":26,"name":"犯罪","describer":"Crime","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":27,"name":"动作","describer":"Action","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":28,"name":"科幻","describer":"SciFi","type":2,"image":null,"code":null,"sub":[],"order":0}],"order":0},{"id":29,"name":"情境","describer":"","type":2,"image":null,"code":null,"sub":[{"id":30,"name":"旅行","describer":"TripGo","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":31,"name":"音乐","describer":"Music","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":32,"name":"观影","describer":"view","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":33,"name":"户外","describer":"outdoor","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":34,"name":"吃喝","describer":"eat","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":35,"name":"1314","describer":"1314","type":2,"image":null,"code":null,"sub":[],"order":0}],"order":0},{"id":81,"name":"音乐节","describer":"Music","type":2,"image":null,"code":null,"sub":[],"order":0}]
     */
    public String code;
    public int type;
    public int id;
    public String describer;
    /**
     * Child categories, one level deep in the sample; leaf entries carry an empty list there
     * rather than null.
     */
    public List<Category> sub;
    public String image;
    public String name;
    public int order;

    /**
     * Gives callers a non-null string even when no image is set.
     */
    public String getImage() {
        return image == null ? "" : image;
    }

    /**
     * Null when name is unset, unlike getImage.
     */
    @Override
    public String toString() {
        return name;
    }
}
