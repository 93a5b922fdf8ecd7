/*
 * Turns a shop's category list into one flat row list for display: each category gives a header
 * row (type 1) followed by one row (type 0) per goods item, plus a parallel list of category
 * names. For a goods item with attributes, handlerResult groups them by attr_id, prices each one
 * as shop price plus attribute price, and passes three of the groups to getGoodsAttribute. That
 * method expands them into combined options such as "大,热,半". The input Dish and Attribute objects
 * are changed in place: each num is reset to "0" and each attr_price is replaced by the summed
 * price, so a second call on the same objects adds the shop price again.
 */
package com.jalrivex.fun.utils;

import android.text.TextUtils;

import com.jalrivex.fun.bean.Attribute;
import com.jalrivex.fun.bean.Dish;
import com.jalrivex.fun.bean.DishBean;
import com.jalrivex.fun.bean.ListCatNameAndGoods;
import com.jalrivex.fun.bean.ShopInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置传入的商品属性--》item可以一个对象显示，也可以重复显示
 */

public class GoodsAttributeUtils {
    /**
     * Returns the category names in input order together with the flat rows; the input list and
     * each category's goods list must be non-null.
     */
    public static ListCatNameAndGoods handlerResult(List<ShopInfo> list, String shopName) {
        List<String> catName = new ArrayList<String>();
        List<DishBean> dishLists = new ArrayList<DishBean>();
        // Position of the next row in the flat list, counting header and goods rows alike.
        int count = 0;
        Calendar calendar = Calendar.getInstance();
        calendar=Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        for (int i = 0; i < list.size(); i++) {
            // 类别
            catName.add(list.get(i).getCat_name());
            DishBean dishBean2 = new DishBean();
            dishBean2.setType(1);
            dishBean2.setOrder_num(i);
            // index_count is the header's own row position: with category A holding 2 goods and B
            // holding 1, A's header gets 0 and B's header gets 3; order_num is the category index,
            // 0 or 1.
            dishBean2.setIndex_count(count);
            dishBean2.setCat_name(list.get(i).getCat_name());
            dishBean2.setCat_pssj(list.get(i).getApp_pssj());
            count++;
            dishLists.add(dishBean2);
            List<Dish> dlist = list.get(i).getGoods();
            for (int j = 0; j < dlist.size(); j++) {
                // 用于计算各项目的偏移量
                count++;
                // 初始数量为0
                dlist.get(j).setNum("0");

                DishBean dishBean = new DishBean();
                dishBean.setType(0);
                dishBean.setGoods_id(dlist.get(j).getGoods_id());
                dishBean.setGoods_img(dlist.get(j).getGoods_img());
                // Copied after the reset above, so every goods row starts at "0".
                dishBean.setNum(dlist.get(j).getNum());
                dishBean.setNumber(dlist.get(j).getNumber());
                dishBean.setShop_price(dlist.get(j).getShop_price());
                dishBean.setGoods_name(dlist.get(j).getGoods_name());
                // 最大购买数量
                dishBean.setMax_number(dlist.get(j).getMax_number());
                // Each goods row also carries its category's app_pssj value and the shop name
                // passed in.
                dishBean.setCat_pssj(list.get(i).getApp_pssj());
                dishBean.setShopName(shopName);

                List<Attribute> goods_attrs = dlist.get(j).getGoods_attr();
                if (goods_attrs != null && goods_attrs.size() > 0) {

                    List<String> goods_attr_id = new ArrayList<String>();
                    Map<String, ArrayList<Attribute>> goodsAttrMap = new HashMap<String, ArrayList<Attribute>>();

                    for (Attribute goods_attr : goods_attrs) {

                        // A shop price of "12" and an attr price of "3" give "15.0", since the sum
                        // is a double turned into text; goods_price and attr_price both get this
                        // value, and a non-numeric price throws NumberFormatException.
                        goods_attr.setGoods_price(Double.valueOf(dlist.get(j)
                                .getShop_price())
                                + Double.valueOf(goods_attr
                                .getAttr_price()) + "");
                        goods_attr.setAttr_price(Double.valueOf(dlist.get(j)
                                .getShop_price())
                                + Double.valueOf(goods_attr
                                .getAttr_price()) + "");
                        // Groups by attr_id text, keeping input order inside each group; a
                        // repeated attr_id joins its existing group.
                        if (goodsAttrMap.containsKey(goods_attr.getAttr_id()
                                + "")) {
                            goodsAttrMap.get(goods_attr.getAttr_id() + "")
                                    .add(goods_attr);
                        } else {
                            ArrayList<Attribute> arr = new ArrayList<Attribute>();
                            arr.add(goods_attr);
                            goodsAttrMap.put(goods_attr.getAttr_id() + "", arr);
                            goods_attr_id.add(goods_attr.getAttr_id() + "");
                        }

                    }
             /*      size:162;
                    warm: 161;
                    sweet: 163;
				 * 商品组合属性
				 */
                    List<Attribute> gAttributes = getGoodsAttribute(
                            goodsAttrMap.get("162"), goodsAttrMap.get("161"),
                            goodsAttrMap.get("163"));
                    // A group that is absent comes back from the map as null, which
                    // getGoodsAttribute handles; attributes whose attr_id is none of the three
                    // keys are left out of the combinations.
                    dishBean.setGoods_attr(gAttributes);

                } else {
                    // Goods without attributes get an empty list rather than null.
                    List<Attribute> gAttributes2 = new ArrayList<Attribute>();
                    dishBean.setGoods_attr(gAttributes2);
                }

                dishLists.add(dishBean);
            }
        }
        ListCatNameAndGoods listCatNamemAndGoods = new ListCatNameAndGoods(
                catName, dishLists);
        return listCatNamemAndGoods;
    }

    /**
     * 根据尺寸、温度、甜度属性生成组合属性
     */
    private static List<Attribute> getGoodsAttribute(
            ArrayList<Attribute> sizeList, ArrayList<Attribute> temperaList,
            ArrayList<Attribute> sweetList) {
        // Filled and returned unless only the sweetness group exists; with all three groups null,
        // or with an empty leading group, it comes back empty.
        List<Attribute> gAttribute = new ArrayList<Attribute>();
        if (sizeList == null) {
            if (temperaList == null) {
                if (sweetList != null) {
                    // Returns the sweetness group object itself, whose entries already carry the
                    // summed prices, rather than copies.
                    return sweetList;
                }
            } else {
                // With no size group, each temperature entry becomes one option, or one option per
                // sweetness entry when that group exists.
                for (Attribute attribute : temperaList) {
                    Attribute goodsAttribute = new Attribute();
                    String sizeValue = attribute.getAttr_value();
                    goodsAttribute.setAttr_value(sizeValue);
                    // A blank price is not copied, so the new option's price is left untouched.
                    if (!TextUtils.isEmpty(attribute.getAttr_price())) {
                        goodsAttribute.setAttr_price(attribute
                                .getAttr_price());
                    }
                    if (sweetList == null) {
                        gAttribute.add(goodsAttribute);
                    } else {
                        String tempera_value = goodsAttribute.getAttr_value();
                        for (int k = 0; k < sweetList.size(); k++) {
                            // The first sweetness entry reuses the temperature option and takes
                            // that sweetness entry's price when it is not blank; later sweetness
                            // entries get new objects.
                            if (k == 0) {
                                goodsAttribute.setAttr_value(tempera_value + ","
                                        + sweetList.get(k).getAttr_value());
                                if (!TextUtils.isEmpty(sweetList.get(k).getAttr_price())) {
                                    goodsAttribute.setAttr_price(sweetList.get(k).getAttr_price());
                                }
                                gAttribute.add(goodsAttribute);
                            } else {
                                // 复制一份新对象，沿用第一项的价格
                                Attribute newGoodsAttribute = new Attribute();
                                newGoodsAttribute.setAttr_value(tempera_value + ","
                                        + sweetList.get(k).getAttr_value());
                                newGoodsAttribute.setAttr_price(goodsAttribute.getAttr_price());
                                gAttribute.add(newGoodsAttribute);
                            }
                        }
                    }
                }
            }

        } else {
            // Options come out size by size, then by temperature, then by sweetness: sizes 大/小,
            // temperatures 热/冰 and sweetness 半/全 give 8 options, from "大,热,半", "大,热,全", "大,冰,半"
            // through to "小,冰,全".
            for (Attribute attribute : sizeList) {
                Attribute goodsAttribute = new Attribute();
                String sizeValue = attribute.getAttr_value();
                goodsAttribute.setAttr_value(sizeValue);
                // 选中价格
                if (!TextUtils.isEmpty(attribute.getAttr_price())) {
                    goodsAttribute.setAttr_price(attribute
                            .getAttr_price());
                }
                // 是否有温度属性
                if (temperaList == null) {
                    // 没有温度属性
                    gAttribute.add(goodsAttribute);
                } else {
                    // 有温度属性
                    String tempera_value = goodsAttribute.getAttr_value();
                    for (int j = 0; j < temperaList.size(); j++) {
                        // The first temperature reuses the size object; later temperatures get new
                        // objects that carry the size price.
                        if (j == 0) {
                            goodsAttribute.setAttr_value(tempera_value + ","
                                    + temperaList.get(j).getAttr_value());
                            if (sweetList == null) {
                                // 添加此种商品属性
                                gAttribute.add(goodsAttribute);
                            } else {
                                // 有甜度属性
                                String sweet_value = goodsAttribute.getAttr_value();
                                for (int k = 0; k < sweetList.size(); k++) {
                                    if (k == 0) {
                                        // Sweetness prices are not read in this branch, so every
                                        // option here keeps its size entry's price.
                                        goodsAttribute.setAttr_value(sweet_value + ","
                                                + sweetList.get(k).getAttr_value());
                                        gAttribute.add(goodsAttribute);
                                    } else {
                                        Attribute newGoodsAttribute = new Attribute();
                                        newGoodsAttribute.setAttr_value(sweet_value + ","
                                                + sweetList.get(k).getAttr_value());
                                        newGoodsAttribute.setAttr_price(goodsAttribute.getAttr_price());
                                        gAttribute.add(newGoodsAttribute);
                                    }
                                }
                            }
                        } else {
                            Attribute newGoodsAttribute = new Attribute();
                            newGoodsAttribute.setAttr_value(tempera_value + ","
                                    + temperaList.get(j).getAttr_value());
                            newGoodsAttribute.setAttr_price(goodsAttribute.getAttr_price());
                            if (sweetList == null) {
                                gAttribute.add(newGoodsAttribute);
                            } else {
                                // 有甜度属性
                                String sweet_value = newGoodsAttribute.getAttr_value();
                                for (int k = 0; k < sweetList.size(); k++) {
                                    if (k == 0) {
                                        newGoodsAttribute.setAttr_value(sweet_value + ","
                                                + sweetList.get(k).getAttr_value());
                                        gAttribute.add(newGoodsAttribute);
                                    } else {
                                        Attribute newGoodsAttribute_ = new Attribute();
                                        newGoodsAttribute_.setAttr_value(sweet_value + ","
                                                + sweetList.get(k).getAttr_value());
                                        // The price comes from the size option goodsAttribute,
                                        // which is the same price newGoodsAttribute already has.
                                        newGoodsAttribute_.setAttr_price(goodsAttribute.getAttr_price());
                                        gAttribute.add(newGoodsAttribute_);
                                    }
                                }
                            }

                        }
                    }
                }

            }

        }
        return gAttribute;
    }
}
