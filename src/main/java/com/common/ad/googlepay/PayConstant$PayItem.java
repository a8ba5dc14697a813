/*
 * Holds a fixed catalog of purchasable items and offers two lookups over it. Each item carries a
 * type code, a pay id, a title, a description, a price string and a sku. getItemByPayId maps a pay
 * id back to its constant, and getProductIdBySku maps a sku to the pay id of the constant that
 * holds it. Both scan the constants in declaration order and return on the first match, so the
 * order of the list decides which entry wins if two ever share a key. In every declared entry the
 * type is 1, the pay id equals the sku, and the title equals the description.
 */
package com.common.ad.googlepay;

/**
 * Each constant name is its title with a_ in front. Neither lookup consults the constant name, so
 * code that needs an item's identity should read its fields.
 */
public enum PayConstant$PayItem {
    /**
     * Arguments follow the constructor order: type, payId, title, des, price, sku. Here payId and
     * sku are the same string, so getProductIdBySku on this sku returns it unchanged. A new entry
     * whose sku differs from its payId would make that lookup translate rather than echo.
     */
    a_newgrowthfund12(1,"magic.wizard.roguelike.games.newgrowthfund12","newgrowthfund12",
            "newgrowthfund12","14.99","magic.wizard.roguelike.games.newgrowthfund12"),
    a_newgrowthfund11(1,"magic.wizard.roguelike.games.newgrowthfund11","newgrowthfund11",
            "newgrowthfund11","4.99","magic.wizard.roguelike.games.newgrowthfund11"),
    a_allmonthcard(1,"magic.wizard.roguelike.games.allmonthcard","allmonthcard",
            "allmonthcard","9.99","magic.wizard.roguelike.games.allmonthcard"),
    a_limitchallenge4(1,"magic.wizard.roguelike.games.limitchallenge4","limitchallenge4",
            "limitchallenge4","19.99","magic.wizard.roguelike.games.limitchallenge4"),
    a_limitchallenge3(1,"magic.wizard.roguelike.games.limitchallenge3","limitchallenge3",
            "limitchallenge3","9.99","magic.wizard.roguelike.games.limitchallenge3"),
    a_limitchallenge2(1,"magic.wizard.roguelike.games.limitchallenge2","limitchallenge2",
            "limitchallenge2","4.99","magic.wizard.roguelike.games.limitchallenge2"),
    a_limitchallenge1(1,"magic.wizard.roguelike.games.limitchallenge1","limitchallenge1",
            "limitchallenge1","1.99","magic.wizard.roguelike.games.limitchallenge1"),
    a_firstrecharge3(1,"magic.wizard.roguelike.games.firstrecharge3","firstrecharge3",
            "firstrecharge3","19.99","magic.wizard.roguelike.games.firstrecharge3"),
    a_firstrecharge2(1,"magic.wizard.roguelike.games.firstrecharge2","firstrecharge2",
            "firstrecharge2","6.99","magic.wizard.roguelike.games.firstrecharge2"),
    a_firstrecharge1(1,"magic.wizard.roguelike.games.firstrecharge1","firstrecharge1",
            "firstrecharge1","1.99","magic.wizard.roguelike.games.firstrecharge1"),
    /**
     * The limitpopgift entries come in groups of four, 301 to 304, 201 to 204 and 101 to 104.
     * Within each group the price strings rise from 1.99 through 9.99 and 19.99 to 99.99.
     */
    a_limitpopgift304(1,"magic.wizard.roguelike.games.limitpopgift304","limitpopgift304",
            "limitpopgift304","99.99","magic.wizard.roguelike.games.limitpopgift304"),
    a_limitpopgift303(1,"magic.wizard.roguelike.games.limitpopgift303","limitpopgift303",
            "limitpopgift303","19.99","magic.wizard.roguelike.games.limitpopgift303"),
    a_limitpopgift302(1,"magic.wizard.roguelike.games.limitpopgift302","limitpopgift302",
            "limitpopgift302","9.99","magic.wizard.roguelike.games.limitpopgift302"),
    a_limitpopgift301(1,"magic.wizard.roguelike.games.limitpopgift301","limitpopgift301",
            "limitpopgift301","1.99","magic.wizard.roguelike.games.limitpopgift301"),
    a_limitpopgift204(1,"magic.wizard.roguelike.games.limitpopgift204","limitpopgift204",
            "limitpopgift204","99.99","magic.wizard.roguelike.games.limitpopgift204"),
    a_limitpopgift203(1,"magic.wizard.roguelike.games.limitpopgift203","limitpopgift203",
            "limitpopgift203","19.99","magic.wizard.roguelike.games.limitpopgift203"),
    a_limitpopgift202(1,"magic.wizard.roguelike.games.limitpopgift202","limitpopgift202",
            "limitpopgift202","9.99","magic.wizard.roguelike.games.limitpopgift202"),
    a_limitpopgift201(1,"magic.wizard.roguelike.games.limitpopgift201","limitpopgift201",
            "limitpopgift201","1.99","magic.wizard.roguelike.games.limitpopgift201"),
    a_limitpopgift104(1,"magic.wizard.roguelike.games.limitpopgift104","limitpopgift104",
            "limitpopgift104","99.99","magic.wizard.roguelike.games.limitpopgift104"),
    a_limitpopgift103(1,"magic.wizard.roguelike.games.limitpopgift103","limitpopgift103",
            "limitpopgift103","19.99","magic.wizard.roguelike.games.limitpopgift103"),
    a_limitpopgift102(1,"magic.wizard.roguelike.games.limitpopgift102","limitpopgift102",
            "limitpopgift102","9.99","magic.wizard.roguelike.games.limitpopgift102"),
    a_limitpopgift101(1,"magic.wizard.roguelike.games.limitpopgift101","limitpopgift101",
            "limitpopgift101","1.99","magic.wizard.roguelike.games.limitpopgift101"),
    a_passport12(1,"magic.wizard.roguelike.games.passport12","passport12",
            "passport12","14.99","magic.wizard.roguelike.games.passport12"),
    a_passport11(1,"magic.wizard.roguelike.games.passport11","passport11",
            "passport11","4.99","magic.wizard.roguelike.games.passport11"),
    a_alldailygift(1,"magic.wizard.roguelike.games.alldailygift","alldailygift",
            "alldailygift","9.99","magic.wizard.roguelike.games.alldailygift"),
    a_dailygift02(1,"magic.wizard.roguelike.games.dailygift02","dailygift02",
            "dailygift02","1.99","magic.wizard.roguelike.games.dailygift02"),
    a_monthgift09(1,"magic.wizard.roguelike.games.monthgift09","monthgift09",
            "monthgift09","99.99","magic.wizard.roguelike.games.monthgift09"),
    a_monthgift08(1,"magic.wizard.roguelike.games.monthgift08","monthgift08",
            "monthgift08","49.99","magic.wizard.roguelike.games.monthgift08"),
    a_monthgift07(1,"magic.wizard.roguelike.games.monthgift07","monthgift07",
            "monthgift07","19.99","magic.wizard.roguelike.games.monthgift07"),
    a_monthgift06(1,"magic.wizard.roguelike.games.monthgift06","monthgift06",
            "monthgift06","9.99","magic.wizard.roguelike.games.monthgift06"),
    a_monthgift05(1,"magic.wizard.roguelike.games.monthgift05","monthgift05",
            "monthgift05","4.99","magic.wizard.roguelike.games.monthgift05"),
    a_weekgift09(1,"magic.wizard.roguelike.games.weekgift09","weekgift09",
            "weekgift09","99.99","magic.wizard.roguelike.games.weekgift09"),
    a_weekgift08(1,"magic.wizard.roguelike.games.weekgift08","weekgift08",
            "weekgift08","49.99","magic.wizard.roguelike.games.weekgift08"),
    a_weekgift07(1,"magic.wizard.roguelike.games.weekgift07","weekgift07",
            "weekgift07","19.99","magic.wizard.roguelike.games.weekgift07"),
    a_weekgift06(1,"magic.wizard.roguelike.games.weekgift06","weekgift06",
            "weekgift06","9.99","magic.wizard.roguelike.games.weekgift06"),
    a_dailygift06(1,"magic.wizard.roguelike.games.dailygift06","dailygift06",
            "dailygift06","9.99","magic.wizard.roguelike.games.dailygift06"),
    a_normalmonthcard(1,"magic.wizard.roguelike.games.normalmonthcard","normalmonthcard",
            "normalmonthcard","4.99","magic.wizard.roguelike.games.normalmonthcard"),
    a_pigbank(1,"magic.wizard.roguelike.games.pigbank","pigbank",
            "pigbank","4.99","magic.wizard.roguelike.games.pigbank"),
    a_weekgift03(1, "magic.wizard.roguelike.games.weekgift03","weekgift03",
            "weekgift03","1.99","magic.wizard.roguelike.games.weekgift03"),
    a_weekgift04(1, "magic.wizard.roguelike.games.weekgift04","weekgift04",
            "weekgift04","2.99","magic.wizard.roguelike.games.weekgift04"),
    a_weekgift05(1, "magic.wizard.roguelike.games.weekgift05","weekgift05",
            "weekgift05","4.99","magic.wizard.roguelike.games.weekgift05"),
    a_limitedgift4(1, "magic.wizard.roguelike.games.limitedgift4","limitedgift4",
            "limitedgift4","49.99","magic.wizard.roguelike.games.limitedgift4"),
    a_limitedgift5(1, "magic.wizard.roguelike.games.limitedgift5","limitedgift5",
            "limitedgift5","14.99","magic.wizard.roguelike.games.limitedgift5"),
    a_limitedgift6(1, "magic.wizard.roguelike.games.limitedgift6","limitedgift6",
            "limitedgift6","4.99","magic.wizard.roguelike.games.limitedgift6"),
    a_monthgift03(1, "magic.wizard.roguelike.games.monthgift03","monthgift03",
            "monthgift03","1.99","magic.wizard.roguelike.games.monthgift03"),
    a_monthgift04(1, "magic.wizard.roguelike.games.monthgift04","monthgift04",
            "monthgift04","2.99","magic.wizard.roguelike.games.monthgift04"),
    a_newplayergift(1, "magic.wizard.roguelike.games.newplayergift","newplayergift",
            "newplayergift","1.99","magic.wizard.roguelike.games.newplayergift"),
    /**
     * Prices are kept as strings, so any arithmetic or ordering on them needs parsing first.
     * Compared as text, 14.99 for diamond4 would sort before 9.99 for diamond3.
     */
    a_diamond3(1, "magic.wizard.roguelike.games.diamond3","diamond3",
            "diamond3","9.99","magic.wizard.roguelike.games.diamond3"),
    a_diamond4(1, "magic.wizard.roguelike.games.diamond4","diamond4",
            "diamond4","14.99","magic.wizard.roguelike.games.diamond4"),
    a_diamond5(1, "magic.wizard.roguelike.games.diamond5","diamond5",
            "diamond5","49.99","magic.wizard.roguelike.games.diamond5"),
    a_diamond6(1, "magic.wizard.roguelike.games.diamond6","diamond6",
            "diamond6","99.99","magic.wizard.roguelike.games.diamond6"),
    a_diamondd1(1, "magic.wizard.roguelike.games.diamondd1","diamondd1",
            "diamondd1","1.99","magic.wizard.roguelike.games.diamondd1"),
    a_diamondd2(1, "magic.wizard.roguelike.games.diamondd2","diamondd2",
            "diamondd2","4.99","magic.wizard.roguelike.games.diamondd2"),
    a_diamondd3(1, "magic.wizard.roguelike.games.diamondd3","diamondd3",
            "diamondd3","9.99","magic.wizard.roguelike.games.diamondd3"),
    a_diamondd4(1, "magic.wizard.roguelike.games.diamondd4","diamondd4",
            "diamondd4","14.99","magic.wizard.roguelike.games.diamondd4"),
    a_diamondd5(1, "magic.wizard.roguelike.games.diamondd5","diamondd5",
            "diamondd5","49.99","magic.wizard.roguelike.games.diamondd5"),
    a_diamondd6(1, "magic.wizard.roguelike.games.diamondd6","diamondd6",
            "diamondd6","99.99","magic.wizard.roguelike.games.diamondd6"),
    a_growthfund11(1, "magic.wizard.roguelike.games.growthfund11","growthfund11",
            "growthfund11","4.99","magic.wizard.roguelike.games.growthfund11"),
    a_growthfund12(1, "magic.wizard.roguelike.games.growthfund12","growthfund12",
            "growthfund12","14.99","magic.wizard.roguelike.games.growthfund12"),
    a_growthfund21(1, "magic.wizard.roguelike.games.growthfund21","growthfund21",
            "growthfund21","4.99","magic.wizard.roguelike.games.growthfund21"),
    a_growthfund22(1, "magic.wizard.roguelike.games.growthfund22","growthfund22",
            "growthfund22","14.99","magic.wizard.roguelike.games.growthfund22"),
    a_highmonthcard(1, "magic.wizard.roguelike.games.highmonthcard","highmonthcard",
            "highmonthcard","6.99","magic.wizard.roguelike.games.highmonthcard"),
    a_limitedgift3(1, "magic.wizard.roguelike.games.limitedgift3","limitedgift3",
            "limitedgift3","99.99","magic.wizard.roguelike.games.limitedgift3"),
    a_chaptergift1(1, "magic.wizard.roguelike.games.chaptergift1","chaptergift1",
            "chaptergift1","1.99","magic.wizard.roguelike.games.chaptergift1"),
    a_chaptergift2(1, "magic.wizard.roguelike.games.chaptergift2","chaptergift2",
            "chaptergift2","2.99","magic.wizard.roguelike.games.chaptergift2"),
    a_chaptergift3(1, "magic.wizard.roguelike.games.chaptergift3","chaptergift3",
            "chaptergift3","4.99","magic.wizard.roguelike.games.chaptergift3"),
    a_chaptergift4(1, "magic.wizard.roguelike.games.chaptergift4","chaptergift4",
            "chaptergift4","4.99","magic.wizard.roguelike.games.chaptergift4"),
    a_chaptergift5(1, "magic.wizard.roguelike.games.chaptergift5","chaptergift5",
            "chaptergift5","9.99","magic.wizard.roguelike.games.chaptergift5"),

    /**
     * dailygift03, dailygift04 and dailygift05 all share the price 1.99, so price alone cannot
     * tell items apart. The lookups key only on payId or sku.
     */
    a_dailygift03(1, "magic.wizard.roguelike.games.dailygift03","dailygift03",
            "dailygift03","1.99","magic.wizard.roguelike.games.dailygift03"),
    a_dailygift04(1, "magic.wizard.roguelike.games.dailygift04","dailygift04",
            "dailygift04","1.99","magic.wizard.roguelike.games.dailygift04"),
    a_dailygift05(1, "magic.wizard.roguelike.games.dailygift05","dailygift05",
            "dailygift05","1.99","magic.wizard.roguelike.games.dailygift05"),
    a_diamond1(1, "magic.wizard.roguelike.games.diamond1","diamond1",
            "diamond1","1.99","magic.wizard.roguelike.games.diamond1"),
    a_diamond2(1, "magic.wizard.roguelike.games.diamond2","diamond2",
            "diamond2","4.99","magic.wizard.roguelike.games.diamond2"),
    /**
     * The lone semicolon ends the constant list, and Java allows the trailing comma before it. New
     * items go above this line.
     */
    ;


    /**
     * Set to 1 by every declared entry.
     */
    public final int type;
    /**
     * Key matched by getItemByPayId and the value returned by getProductIdBySku.
     */
    public final String payId;
    public final String title;
    public final String des;
    /**
     * Price as plain text, for example 4.99; the enum stores no currency alongside it.
     */
    public final String price;
    /**
     * Key matched by getProductIdBySku.
     */
    public final String sku;

    /**
     * Enum constructors run once per constant when the class initializes. All six fields are
     * final, so an item's data cannot be reassigned afterwards.
     */
    PayConstant$PayItem(int type,String payId, String title, String des, String price,String sku) {
        this.type = type;
        this.payId = payId;
        this.title = title;
        this.des = des;
        this.price = price;
        this.sku = sku;
    }

    /**
     * Passing a_diamond2.payId returns a_diamond2. An unknown or null id matches nothing and
     * yields null, so callers must check for null before reading fields.
     */
    public static PayConstant$PayItem getItemByPayId(String payId) {
        // values() returns a fresh copy of the constant array on each call. Each lookup therefore
        // allocates and costs time linear in the number of entries.
        for (PayConstant$PayItem item : PayConstant$PayItem.values()) {
            // The stored payId is non-null for every declared entry, so calling equals on it with
            // a null argument gives false rather than throwing.
            if (item.payId.equals(payId)) {
                return item;
            }
        }

        // Reached only when no entry matched, which includes a null payId.
        return null;
    }

    /**
     * Maps a sku to its payId. Unlike getItemByPayId, a miss returns the empty string rather than
     * null, so callers should test with isEmpty. A null sku also ends in that miss, because
     * item.sku.equals(null) is false.
     */
    public static String getProductIdBySku(String sku) {
        for (PayConstant$PayItem item : PayConstant$PayItem.values()) {
            if (item.sku.equals(sku)) {
                // Returns the payId, not the item. With the current entries this is the same text
                // as the input sku.
                return item.payId;
            }
        }

        return "";
    }
}
