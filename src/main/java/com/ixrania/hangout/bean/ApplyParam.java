/*
 * Pairs the two option lists a merchant application offers: business types and provided services,
 * each held as Category entries.
 */
package com.ixrania.hangout.bean;

import java.util.List;

/**
 * Both lists reuse Category, so each entry carries id, name, describer, type, image, code, sub and
 * order. In the sample data, business types have type 1, services have type 2, and every sub list
 * is empty. Either list stays null when the data omits it, since no default is assigned.
 */
public class ApplyParam {

    /**
     * code : businessType
     * typeName : 商家类别
     * types : [{"id":9,"name":"游乐场","describer":"Amusement park","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":10,"name":"KTV","describer":"KTV","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":11,"name":"Bar","describer":"Bar","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":12,"name":"Steakhouse","describer":"Steakhouse","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":13,"name":"私房菜","describer":"Private cook","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":14,"name":"自助餐","describer":"Buffet","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":15,"name":"健身","describer":"Fitness","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":16,"name":"保龄球馆","describer":"Keglerbahn","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":17,"name":"酒店","describer":"Hotel","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":18,"name":"酒吧","describer":"Bar","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":19,"name":"宠物","describer":"Pet Supplies","type":1,"image":null,"code":null,"sub":[],"order":0},{"id":20,"name":"其他","describer":"other","type":1,"image":null,"code":null,"sub":[],"order":0}]
     */

    public List<Category> types;
    /**
     * code : businessProvide
     * typeName : 提供服务
     * provides : [{"id":21,"name":"二人桌","describer":"Couple","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":22,"name":"多人桌","describer":"multiplayer","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":23,"name":"包房","describer":"room","type":2,"image":null,"code":null,"sub":[],"order":0},{"id":24,"name":"自助餐","describer":"Buffet","type":2,"image":null,"code":null,"sub":[],"order":0}]
     */

    public List<Category> provides;

}
