/*
 * Holds 197 fixed integer tables as public static final int arrays, plus four more names that
 * point at four of those same arrays. Every table is built once, in source order, by the single
 * static block when the class is first used, and is not changed afterwards by anything shown here.
 * Callers read a value by choosing a table and a position in it. The same value often appears in
 * several tables, usually at a different position in each, so a position is only meaningful for
 * the table it came from. Five of the tables are empty. The four extra names must stay below the
 * static block, because Java runs static initializers and field initializers in the order they are
 * written.
 */
package app.resources;

/**
 * Declared abstract and given no constructor of its own, so new ResourceStyleables() does not
 * compile and no instance state exists. Every value is reached through the class name. Reading any
 * of these array fields counts as first use of the class, so the static block below has finished
 * before the caller sees a reference.
 */
public abstract class ResourceStyleables {

    /**
     * Each attrIdsN field is a blank final: it has no initializer on its declaration, and the
     * compiler requires the static block to assign it exactly once. Deleting its assignment, or
     * adding a second one, is a compile error. final fixes only the reference; the elements of the
     * array can still be overwritten by any code that holds it.
     */
    public static final int[] attrIds1;
    public static final int[] attrIds2;
    public static final int[] attrIds3;
    public static final int[] attrIds4;
    public static final int[] attrIds5;
    public static final int[] attrIds6;
    public static final int[] attrIds7;
    public static final int[] attrIds8;
    public static final int[] attrIds9;
    public static final int[] attrIds10;
    public static final int[] attrIds11;
    public static final int[] attrIds12;
    public static final int[] attrIds13;
    public static final int[] attrIds14;
    public static final int[] attrIds15;
    public static final int[] attrIds16;
    public static final int[] attrIds17;
    public static final int[] attrIds18;
    public static final int[] attrIds19;
    public static final int[] attrIds20;
    public static final int[] attrIds21;
    public static final int[] attrIds22;
    public static final int[] attrIds23;
    public static final int[] attrIds24;
    public static final int[] attrIds25;
    public static final int[] attrIds26;
    public static final int[] attrIds27;
    public static final int[] attrIds28;
    public static final int[] attrIds29;
    public static final int[] attrIds30;
    public static final int[] attrIds31;
    public static final int[] attrIds32;
    public static final int[] attrIds33;
    public static final int[] attrIds34;
    public static final int[] attrIds35;
    public static final int[] attrIds36;
    public static final int[] attrIds37;
    public static final int[] attrIds38;
    public static final int[] attrIds39;
    public static final int[] attrIds40;
    public static final int[] attrIds41;
    public static final int[] attrIds42;
    public static final int[] attrIds43;
    public static final int[] attrIds44;
    public static final int[] attrIds45;
    public static final int[] attrIds46;
    public static final int[] attrIds47;
    public static final int[] attrIds48;
    public static final int[] attrIds49;
    public static final int[] attrIds50;
    public static final int[] attrIds51;
    public static final int[] attrIds52;
    public static final int[] attrIds53;
    public static final int[] attrIds54;
    public static final int[] attrIds55;
    public static final int[] attrIds56;
    public static final int[] attrIds57;
    public static final int[] attrIds58;
    public static final int[] attrIds59;
    public static final int[] attrIds60;
    public static final int[] attrIds61;
    public static final int[] attrIds62;
    public static final int[] attrIds63;
    public static final int[] attrIds64;
    public static final int[] attrIds65;
    public static final int[] attrIds66;
    public static final int[] attrIds67;
    public static final int[] attrIds68;
    public static final int[] attrIds69;
    public static final int[] attrIds70;
    public static final int[] attrIds71;
    public static final int[] attrIds72;
    public static final int[] attrIds73;
    public static final int[] attrIds74;
    public static final int[] attrIds75;
    /**
     * Also reachable as headerViewAttrs, declared at the bottom of the class; both names hold one
     * and the same array object.
     */
    public static final int[] attrIds76;
    /**
     * Also reachable as horizLineAttrs; both names hold one array object, so a write to an element
     * through either name shows through the other.
     */
    public static final int[] attrIds77;
    public static final int[] attrIds78;
    public static final int[] attrIds79;
    public static final int[] attrIds80;
    public static final int[] attrIds81;
    public static final int[] attrIds82;
    public static final int[] attrIds83;
    public static final int[] attrIds84;
    public static final int[] attrIds85;
    public static final int[] attrIds86;
    public static final int[] attrIds87;
    public static final int[] attrIds88;
    public static final int[] attrIds89;
    public static final int[] attrIds90;
    public static final int[] attrIds91;
    /**
     * Also reachable as linearLayoutAttrs; both names hold one array object.
     */
    public static final int[] attrIds92;
    public static final int[] attrIds93;
    public static final int[] attrIds94;
    public static final int[] attrIds95;
    public static final int[] attrIds96;
    public static final int[] attrIds97;
    public static final int[] attrIds98;
    public static final int[] attrIds99;
    public static final int[] attrIds100;
    public static final int[] attrIds101;
    public static final int[] attrIds102;
    public static final int[] attrIds103;
    public static final int[] attrIds104;
    public static final int[] attrIds105;
    public static final int[] attrIds106;
    public static final int[] attrIds107;
    public static final int[] attrIds108;
    public static final int[] attrIds109;
    public static final int[] attrIds110;
    public static final int[] attrIds111;
    public static final int[] attrIds112;
    public static final int[] attrIds113;
    public static final int[] attrIds114;
    public static final int[] attrIds115;
    public static final int[] attrIds116;
    public static final int[] attrIds117;
    public static final int[] attrIds118;
    public static final int[] attrIds119;
    public static final int[] attrIds120;
    public static final int[] attrIds121;
    public static final int[] attrIds122;
    public static final int[] attrIds123;
    public static final int[] attrIds124;
    public static final int[] attrIds125;
    public static final int[] attrIds126;
    public static final int[] attrIds127;
    public static final int[] attrIds128;
    public static final int[] attrIds129;
    public static final int[] attrIds130;
    public static final int[] attrIds131;
    public static final int[] attrIds132;
    public static final int[] attrIds133;
    public static final int[] attrIds134;
    public static final int[] attrIds135;
    public static final int[] attrIds136;
    public static final int[] attrIds137;
    public static final int[] attrIds138;
    public static final int[] attrIds139;
    public static final int[] attrIds140;
    public static final int[] attrIds141;
    public static final int[] attrIds142;
    public static final int[] attrIds143;
    public static final int[] attrIds144;
    public static final int[] attrIds145;
    public static final int[] attrIds146;
    public static final int[] attrIds147;
    public static final int[] attrIds148;
    public static final int[] attrIds149;
    public static final int[] attrIds150;
    public static final int[] attrIds151;
    public static final int[] attrIds152;
    public static final int[] attrIds153;
    public static final int[] attrIds154;
    public static final int[] attrIds155;
    public static final int[] attrIds156;
    public static final int[] attrIds157;
    public static final int[] attrIds158;
    public static final int[] attrIds159;
    public static final int[] attrIds160;
    public static final int[] attrIds161;
    public static final int[] attrIds162;
    public static final int[] attrIds163;
    public static final int[] attrIds164;
    public static final int[] attrIds165;
    public static final int[] attrIds166;
    public static final int[] attrIds167;
    public static final int[] attrIds168;
    public static final int[] attrIds169;
    public static final int[] attrIds170;
    public static final int[] attrIds171;
    public static final int[] attrIds172;
    public static final int[] attrIds173;
    public static final int[] attrIds174;
    public static final int[] attrIds175;
    /**
     * Also reachable as textViewAttrs; both names hold one array object.
     */
    public static final int[] attrIds176;
    public static final int[] attrIds177;
    public static final int[] attrIds178;
    public static final int[] attrIds179;
    public static final int[] attrIds180;
    public static final int[] attrIds181;
    public static final int[] attrIds182;
    public static final int[] attrIds183;
    public static final int[] attrIds184;
    public static final int[] attrIds185;
    public static final int[] attrIds186;
    public static final int[] attrIds187;
    public static final int[] attrIds188;
    public static final int[] attrIds189;
    public static final int[] attrIds190;
    public static final int[] attrIds191;
    public static final int[] attrIds192;
    public static final int[] attrIds193;
    public static final int[] attrIds194;
    public static final int[] attrIds195;
    public static final int[] attrIds196;
    /**
     * Last of the 197 declared tables. Adding another table takes both a declaration here and an
     * assignment inside the static block, or the class does not compile.
     */
    public static final int[] attrIds197;

    static {
        // Assignments run top to bottom. Each one builds a new array whose length is the number of
        // literals it lists. attrIds1 gets 29 elements: 2130968645 at index 0 and 2130970074 at
        // index 28. Its values are written in ascending order, though nothing in this class checks
        // or relies on that order.
        attrIds1 = new int[] {
            2130968645, 2130968652, 2130968653, 2130968906, 2130968907,
            2130968908, 2130968909, 2130968910, 2130968911, 2130968969,
            2130969038, 2130969039, 2130969103, 2130969276, 2130969284,
            2130969292, 2130969293, 2130969300, 2130969318, 2130969342,
            2130969485, 2130969622, 2130969675, 2130969684, 2130969685,
            2130969921, 2130969925, 2130970059, 2130970074
        };
        // A one-element table: index 0 is the only valid position, and index 1 throws
        // ArrayIndexOutOfBoundsException. Its value, 16842931, is also the first element of
        // attrIds54, attrIds94 and attrIds130. Those are separate arrays, so changing this element
        // leaves them untouched.
        attrIds2 = new int[] {
            16842931
        };
        // Its single value, 16843071, also appears inside attrIds30, attrIds47 and other tables,
        // at a different index in each. That is index 0 here and index 11 in attrIds47.
        attrIds3 = new int[] {
            16843071
        };
        // An empty array, not null: its length is 0, a for-each loop over it runs zero times, and
        // any index throws. attrIds15 and attrIds83 to attrIds85 are built the same way. Each new
        // int[] {} is a distinct object, so == between any two of these empty tables is false.
        attrIds4 = new int[] {};
        // Six elements. It shares 2130968645, 2130968652, 2130969276, 2130969925 and 2130970074
        // with attrIds1, but at different positions. For example, 2130970074 is index 5 here and
        // index 28 in attrIds1, so an index taken from one table cannot be reused on the other.
        attrIds5 = new int[] {
            2130968645, 2130968652, 2130968823, 2130969276, 2130969925,
            2130970074
        };
        // Two elements; index 1 holds 2130969325.
        attrIds6 = new int[] {
            2130969160, 2130969325
        };
        // Eight elements in ascending order, from 16842994 at index 0 to 2130969834 at index 7.
        // Keeping new entries in that order preserves the pattern, but no shown code depends on
        // it.
        attrIds7 = new int[] {
            16842994, 2130968730, 2130968733, 2130969454, 2130969455,
            2130969618, 2130969826, 2130969834
        };
        // A single-element table; reading it at index 0 yields 2130968614.
        attrIds8 = new int[] {
            2130968614
        };
        // The same six values in the same order as attrIds162, but as a separate array. attrIds9
        // == attrIds162 is false, java.util.Arrays.equals on the two returns true, and editing an
        // element of one never changes the other.
        attrIds9 = new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
        };
        // 16843161 at index 1 here is also index 0 of attrIds11 and the only element of
        // attrIds163.
        attrIds10 = new int[] {
            16842960, 16843161
        };
        // Four elements. Index 0 matches attrIds10's index 1, and the remaining three values,
        // 16843849 to 16843851, appear in no other table in this class.
        attrIds11 = new int[] {
            16843161, 16843849, 16843850, 16843851
        };
        // Nine elements; 2130969103 sits at index 3 here. The same value also occurs in attrIds1,
        // attrIds24, attrIds60 and several other tables, at its own position in each.
        attrIds12 = new int[] {
            16842964, 16843919, 16844096, 2130969103, 2130969161,
            2130969438, 2130969439, 2130969440, 2130969910
        };
        // Four elements, written as two adjacent pairs: 2130969901 and 2130969902, then 2130969906
        // and 2130969907.
        attrIds13 = new int[] {
            2130969901, 2130969902, 2130969906, 2130969907
        };
        // Three consecutive values, from 2130969435 at index 0 to 2130969437 at index 2.
        attrIds14 = new int[] {
            2130969435, 2130969436, 2130969437
        };
        // Empty like attrIds4: length 0, and any index throws.
        attrIds15 = new int[] {};
        // Four elements; one lower value, 16843033, comes first and three higher values follow.
        attrIds16 = new int[] {
            16843033, 2130969889, 2130970056, 2130970057
        };
        // Four elements; after 16843074 at index 0 come three consecutive values, 2130970050 to
        // 2130970052.
        attrIds17 = new int[] {
            16843074, 2130970050, 2130970051, 2130970052
        };
        // Seven elements, all in the lower of the two value ranges used in this class. The run
        // 16843117 to 16843120 also appears, in the same order, inside attrIds176.
        attrIds18 = new int[] {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
        };
        // Twenty-two elements. It starts with 16842804, the same first element as attrIds18, and
        // then 2130968638 to 2130968642 fill indices 1 to 5.
        attrIds19 = new int[] {
            16842804, 2130968638, 2130968639, 2130968640, 2130968641,
            2130968642, 2130969083, 2130969084, 2130969085, 2130969086,
            2130969088, 2130969089, 2130969090, 2130969091, 2130969107,
            2130969210, 2130969246, 2130969255, 2130969370, 2130969444,
            2130969976, 2130970027
        };
        // 127 elements: two lower values at indices 0 and 1, then 2130968576 at index 2 and
        // 2130970182 at index 126. The literals are written six to a line except the last, which
        // helps when counting positions by hand: the values on the n-th line of the list start at
        // index 6 × (n − 1).
        attrIds20 = new int[] {
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579,
            2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585,
            2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604,
            2130968605, 2130968606, 2130968607, 2130968608, 2130968613, 2130968616,
            2130968617, 2130968618, 2130968619, 2130968636, 2130968696, 2130968722,
            2130968723, 2130968724, 2130968725, 2130968726, 2130968735, 2130968736,
            2130968774, 2130968785, 2130968836, 2130968837, 2130968838, 2130968840,
            2130968841, 2130968842, 2130968843, 2130968868, 2130968870, 2130968892,
            2130968921, 2130969035, 2130969036, 2130969037, 2130969042, 2130969049,
            2130969096, 2130969097, 2130969100, 2130969101, 2130969102, 2130969292,
            2130969316, 2130969450, 2130969451, 2130969452, 2130969453, 2130969456,
            2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462,
            2130969463, 2130969464, 2130969653, 2130969654, 2130969655, 2130969674,
            2130969676, 2130969696, 2130969699, 2130969700, 2130969701, 2130969789,
            2130969793, 2130969794, 2130969795, 2130969865, 2130969866, 2130969940,
            2130969999, 2130970001, 2130970002, 2130970003, 2130970005, 2130970006,
            2130970007, 2130970008, 2130970015, 2130970016, 2130970077, 2130970078,
            2130970080, 2130970081, 2130970158, 2130970173, 2130970174, 2130970175,
            2130970176, 2130970177, 2130970178, 2130970179, 2130970180, 2130970181,
            2130970182
        };
        // Eight elements. Its last two, 16843436 and 16843437, are also the whole of attrIds97.
        attrIds21 = new int[] {
            16843122, 16843124, 16843126, 16843362, 16843363, 16843395,
            16843436, 16843437
        };
        // Twenty-seven elements; 2130968656 to 2130968660 run consecutively from index 2 to index
        // 6.
        attrIds22 = new int[] {
            2130968635, 2130968646, 2130968656, 2130968657, 2130968658, 2130968659,
            2130968660, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666,
            2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672,
            2130969294, 2130969295, 2130969369, 2130969557, 2130969561, 2130969630,
            2130969632, 2130970154, 2130970155
        };
        // Ten elements; 16843065 at index 0 and 2130970130 at index 9.
        attrIds23 = new int[] {
            16843065, 2130969281, 2130969319, 2130969324, 2130969569, 2130969818,
            2130969820, 2130970120, 2130970123, 2130970130
        };
        // Seventeen elements. The consecutive run 2130969179 to 2130969185 occupies indices 3 to
        // 9.
        attrIds24 = new int[] {
            2130968615, 2130968654, 2130969103, 2130969179, 2130969180, 2130969181,
            2130969182, 2130969183, 2130969184, 2130969185, 2130969285, 2130969566,
            2130969621, 2130969644, 2130969646, 2130969647, 2130969739
        };
        // Five elements; 16843072 at index 0 is followed by four higher values.
        attrIds25 = new int[] {
            16843072, 2130968898, 2130969336, 2130969805, 2130969813
        };
        // Twenty-four elements. The run 2130969504 to 2130969506 at indices 14 to 16 also opens
        // attrIds80, where it sits at indices 0 to 2.
        attrIds26 = new int[] {
            16843039, 16843040, 16843840, 2130968654, 2130968679, 2130968680,
            2130968681, 2130968682, 2130968683, 2130968685, 2130968686, 2130968687,
            2130968688, 2130969270, 2130969504, 2130969505, 2130969506, 2130969644,
            2130969646, 2130969647, 2130969651, 2130969805, 2130969813, 2130969817
        };
        // Eight elements: 16842997, then seven consecutive values, 2130968715 to 2130968721, at
        // indices 1 to 7.
        attrIds27 = new int[] {
            16842997, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719,
            2130968720, 2130968721
        };
        // A single element, so index 0 is its only valid position.
        attrIds28 = new int[] {
            2130968620
        };
        // Two elements; attrIds29.length is 2.
        attrIds29 = new int[] {
            2130969695, 2130969816
        };
        // Thirteen elements, starting with the adjacent lower pair 16843071 and 16843072 at
        // indices 0 and 1.
        attrIds30 = new int[] {
            16843071, 16843072, 2130968741, 2130968742, 2130968743, 2130968745,
            2130968746, 2130968747, 2130968912, 2130968913, 2130968915, 2130968916,
            2130968918
        };
        // A single element, 2130968749. The very next value, 2130968750, opens attrIds32.
        attrIds31 = new int[] {
            2130968749
        };
        // Eight consecutive values, 2130968750 to 2130968757, so index i holds 2130968750 + i. For
        // example, index 5 holds 2130968755.
        attrIds32 = new int[] {
            2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755,
            2130968756, 2130968757
        };
        // Four elements; the last three, 2130968771 to 2130968773, are consecutive.
        attrIds33 = new int[] {
            16843016, 2130968771, 2130968772, 2130968773
        };
        // Forty-two elements, written six to a line. The seven lower values fill indices 0 to 6,
        // and 2130968777 is at index 7.
        attrIds34 = new int[] {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130968777, 2130968778, 2130968782, 2130968783, 2130968786,
            2130968787, 2130968788, 2130968790, 2130968791, 2130968792, 2130968793,
            2130968794, 2130968795, 2130968796, 2130968801, 2130968802, 2130968803,
            2130968805, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820,
            2130968821, 2130968822, 2130969120, 2130969282, 2130969302, 2130969308,
            2130969741, 2130969805, 2130969813, 2130969823, 2130970018, 2130970029
        };
        // Seven elements; 2130969798 and 2130969836 here also appear in attrIds103.
        attrIds35 = new int[] {
            2130968776, 2130968797, 2130968798, 2130968799, 2130969798,
            2130969835, 2130969836
        };
        // Nine elements; it begins with two lower values, 16842948 and 16842964.
        attrIds36 = new int[] {
            16842948, 16842964, 2130968759, 2130969209, 2130969652, 2130969697,
            2130969862, 2130969913, 2130969914
        };
        // Four elements: three adjacent values near 2130968692, then 2130969802.
        attrIds37 = new int[] {
            2130968692, 2130968694, 2130968695, 2130969802
        };
        // Twenty elements. Its last three, 2130969688, 2130969689 and 2130969691, are also the
        // last three of attrIds95. 2130969690 is in neither table but does appear in attrIds135.
        attrIds38 = new int[] {
            2130968941, 2130968942, 2130968943, 2130968944, 2130968945,
            2130968946, 2130968947, 2130968948, 2130968949, 2130968950,
            2130968951, 2130968952, 2130968953, 2130968954, 2130968955,
            2130968956, 2130968957, 2130969688, 2130969689, 2130969691
        };
        // Three elements; index 0 holds 2130969320.
        attrIds39 = new int[] {
            2130969320, 2130969322, 2130969323
        };
        // Two elements, 2130968812 and 2130968815. 2130968813, between them, belongs to attrIds41
        // instead.
        attrIds40 = new int[] {
            2130968812, 2130968815
        };
        attrIds41 = new int[] {
            2130968813, 2130969535, 2130969801
        };
        // Twenty-four elements. The run 2130969163 to 2130969170 occupies indices 4 to 11.
        attrIds42 = new int[] {
            2130968827, 2130968828, 2130968829, 2130968919, 2130969163,
            2130969164, 2130969165, 2130969166, 2130969167, 2130969168,
            2130969169, 2130969170, 2130969178, 2130969263, 2130969560,
            2130969775, 2130969777, 2130969911, 2130970059, 2130970061,
            2130970062, 2130970070, 2130970073, 2130970076
        };
        attrIds43 = new int[] {
            2130969379, 2130969380
        };
        // Five elements: three lower values, then 2130968621 and 2130969365.
        attrIds44 = new int[] {
            16843173, 16843551, 16844359, 2130968621, 2130969365
        };
        attrIds45 = new int[] {
            16843015, 2130968727, 2130968737, 2130968738
        };
        // Four elements, all close together but not consecutive: 2130969301, 2130969304,
        // 2130969306 and 2130969311.
        attrIds46 = new int[] {
            2130969301, 2130969304, 2130969306, 2130969311
        };
        // A long table that overlaps attrIds48, attrIds50 and attrIds89 heavily. Each keeps its
        // own positions, though, so an index into this table does not address the same value in
        // those.
        attrIds47 = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551,
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968626,
            2130968674, 2130968675, 2130968676, 2130968770, 2130968902, 2130969082,
            2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
            2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
            2130969238, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
            2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
            2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392,
            2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398,
            2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404,
            2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410,
            2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416,
            2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422,
            2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429,
            2130969430, 2130969431, 2130969612, 2130969613, 2130969661, 2130969668,
            2130970134, 2130970136, 2130970159
        };
        // Shares most of its values with attrIds47, but it also holds 16842965 to 16842969 and
        // 2130969373, which attrIds47 lacks, so positions diverge from index 1 onward.
        attrIds48 = new int[] {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
            16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840,
            2130968674, 2130968675, 2130968676, 2130968770, 2130968899, 2130968902,
            2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
            2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
            2130969238, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
            2130969373, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385,
            2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391,
            2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397,
            2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403,
            2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409,
            2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415,
            2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421,
            2130969422, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428,
            2130969429, 2130969430, 2130969431, 2130969434
        };
        attrIds49 = new int[] {
            2130968904, 2130969672
        };
        // Matches attrIds47 except that it adds 16843189, 16843190 and 2130968996, and ends at
        // 2130970136 without 2130970159. The two extra lower values come right after 16843072, so
        // every later element sits two or more places further along than in attrIds47.
        attrIds50 = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189,
            16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968626, 2130968674, 2130968675, 2130968676, 2130968770,
            2130968902, 2130968996, 2130969082, 2130969226, 2130969227, 2130969228,
            2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234,
            2130969235, 2130969236, 2130969237, 2130969238, 2130969240, 2130969241,
            2130969242, 2130969243, 2130969244, 2130969381, 2130969382, 2130969383,
            2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389,
            2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395,
            2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401,
            2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407,
            2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413,
            2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419,
            2130969420, 2130969421, 2130969422, 2130969424, 2130969425, 2130969426,
            2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969612,
            2130969613, 2130969661, 2130969668, 2130970134, 2130970136
        };
        // Ten consecutive values, 2130968760 to 2130968769; index i holds 2130968760 + i.
        attrIds51 = new int[] {
            2130968760, 2130968761, 2130968762, 2130968763, 2130968764,
            2130968765, 2130968766, 2130968767, 2130968768, 2130968769
        };
        // Fourteen elements: 16843072, then thirteen consecutive values, 2130968972 to 2130968984,
        // at indices 1 to 13.
        attrIds52 = new int[] {
            16843072, 2130968972, 2130968973, 2130968974, 2130968975,
            2130968976, 2130968977, 2130968978, 2130968979, 2130968980,
            2130968981, 2130968982, 2130968983, 2130968984
        };
        attrIds53 = new int[] {
            2130969364, 2130969909
        };
        // Seven elements. It starts with the same 16842931 as attrIds2; then 2130969376 to
        // 2130969378 fill indices 1 to 3.
        attrIds54 = new int[] {
            16842931, 2130969376, 2130969377, 2130969378, 2130969423,
            2130969432, 2130969433
        };
        attrIds55 = new int[] {
            2130968634, 2130968963, 2130968964, 2130968965, 2130968966,
            2130968967, 2130968968, 2130968970, 2130968971
        };
        // Twenty-five elements. Five lower values come first, then values from 2130969050 upward.
        // It skips 2130969056 to 2130969061 and 2130969070, which make up attrIds57, and
        // 2130969075, which appears in attrIds197.
        attrIds56 = new int[] {
            16842965, 16842966, 16842967, 16842968, 16842969, 2130969050,
            2130969051, 2130969052, 2130969053, 2130969054, 2130969055,
            2130969062, 2130969063, 2130969064, 2130969065, 2130969066,
            2130969067, 2130969068, 2130969069, 2130969071, 2130969072,
            2130969073, 2130969074, 2130969076, 2130969077
        };
        // Seven elements, exactly the values that attrIds56 skips in its 2130969050 to 2130969077
        // range apart from 2130969075. The two tables share no value.
        attrIds57 = new int[] {
            2130969056, 2130969057, 2130969058, 2130969059, 2130969060,
            2130969061, 2130969070
        };
        // Thirty-four elements: two lower values, then 32 values from 2130968997 to 2130969034. It
        // skips 2130969004, 2130969011, 2130969012, 2130969017, 2130969018 and 2130969032, which
        // form attrIds154, so the two tables together cover that range without overlap.
        attrIds58 = new int[] {
            16842996, 16842997, 2130968997, 2130968998, 2130968999, 2130969000,
            2130969001, 2130969002, 2130969003, 2130969005, 2130969006, 2130969007,
            2130969008, 2130969009, 2130969010, 2130969013, 2130969014, 2130969015,
            2130969016, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023,
            2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029,
            2130969030, 2130969031, 2130969033, 2130969034
        };
        attrIds59 = new int[] {
            2130968632, 2130968633, 2130968673, 2130968835, 2130969087,
            2130969268, 2130969864, 2130970031
        };
        // A single element, 2130969103, one of the values that recur most often across the tables
        // in this class.
        attrIds60 = new int[] {
            2130969103
        };
        // Twenty-nine consecutive values, 2130969131 to 2130969159; index i holds 2130969131 + i,
        // so index 28 holds 2130969159.
        attrIds61 = new int[] {
            2130969131, 2130969132, 2130969133, 2130969134, 2130969135,
            2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
            2130969141, 2130969142, 2130969143, 2130969144, 2130969145,
            2130969146, 2130969147, 2130969148, 2130969149, 2130969150,
            2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
            2130969156, 2130969157, 2130969158, 2130969159
        };
        attrIds62 = new int[] {
            2130968826, 2130969103, 2130969171, 2130969172, 2130969282,
            2130969823, 2130969827
        };
        // Two adjacent values. Its first element is also the only element of attrIds65, and both
        // tables have it at index 0.
        attrIds63 = new int[] {
            2130968677, 2130968678
        };
        // Twenty-six elements; 16842766 at index 0, then 2130969186 to 2130969196 as a consecutive
        // run at indices 6 to 16.
        attrIds64 = new int[] {
            16842766, 2130968654, 2130968655, 2130968693, 2130969103, 2130969120,
            2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969282,
            2130969296, 2130969559, 2130969683, 2130969741, 2130969805, 2130969813,
            2130969823, 2130970149
        };
        attrIds65 = new int[] {
            2130968677
        };
        attrIds66 = new int[] {
            2130969353, 2130969447
        };
        // Seven consecutive values, 2130969247 to 2130969253.
        attrIds67 = new int[] {
            2130969247, 2130969248, 2130969249, 2130969250, 2130969251,
            2130969252, 2130969253
        };
        // Ten elements: five lower values first, then 2130969245, 2130969254 to 2130969256 and
        // 2130970141. 2130969255 also appears in attrIds19 and attrIds172.
        attrIds68 = new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969245,
            2130969254, 2130969255, 2130969256, 2130970141
        };
        attrIds69 = new int[] {
            2130969975, 2130970014, 2130970028
        };
        attrIds70 = new int[] {
            2130969642, 2130969681, 2130969682
        };
        attrIds71 = new int[] {
            16843017, 16843264, 2130969266
        };
        // Three elements. attrIds73 is this table without its middle value 16842960, so 16842961
        // is index 2 here but index 1 there.
        attrIds72 = new int[] {
            16842755, 16842960, 16842961
        };
        attrIds73 = new int[] {
            16842755, 16842961
        };
        // Twelve elements, all from the lower range and in ascending order.
        attrIds74 = new int[] {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };
        attrIds75 = new int[] {
            16843173, 16844052
        };
        // Three consecutive values: index 0 holds 2130969297, index 1 holds 2130969298 and index 2
        // holds 2130969299. Reading index 3 throws.
        attrIds76 = new int[] {
            2130969297, 2130969298, 2130969299
        };
        // Two consecutive values: index 0 holds 2130969290 and index 1 holds 2130969291.
        attrIds77 = new int[] {
            2130969290, 2130969291
        };
        attrIds78 = new int[] {
            2130970142
        };
        // Nine elements; the consecutive run 2130969742 to 2130969744 sits at indices 5 to 7.
        attrIds79 = new int[] {
            2130968623, 2130968714, 2130968920, 2130968958, 2130969641,
            2130969742, 2130969743, 2130969744, 2130970167
        };
        // Eight elements. Its first three match indices 14 to 16 of attrIds26, and 2130969644,
        // 2130969649 and 2130969651 also appear in attrIds129.
        attrIds80 = new int[] {
            2130969504, 2130969505, 2130969506, 2130969644, 2130969646,
            2130969647, 2130969649, 2130969651
        };
        // Eighteen elements: 16843551 to 16843560 at indices 0 to 9, then 16843770 and 16843840,
        // then six higher values.
        attrIds81 = new int[] {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130968962, 2130969267,
            2130969612, 2130969614, 2130970134, 2130970136
        };
        // Twenty elements. It lacks 16843552 and 16843553 from attrIds81, so 16843554 moves from
        // index 3 to index 1, and it adds 2130970169 to 2130970172 at the end.
        attrIds82 = new int[] {
            16843551, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840,
            2130968962, 2130969267, 2130969612, 2130969614,
            2130970134, 2130970136, 2130970169, 2130970170,
            2130970171, 2130970172
        };
        // Three more empty tables, each its own zero-length array; indexing any of them throws.
        attrIds83 = new int[] {};
        attrIds84 = new int[] {};
        attrIds85 = new int[] {};
        // Twelve elements, all from the higher range; 2130969663 to 2130969666 run consecutively
        // at indices 6 to 9.
        attrIds86 = new int[] {
            2130968962, 2130969082, 2130969267, 2130969362, 2130969614,
            2130969661, 2130969663, 2130969664, 2130969665, 2130969666,
            2130969837, 2130970134
        };
        // Same length, 20, and the same first 16 values as attrIds82. It differs only at the tail:
        // it has 2130970168 where attrIds82 has 2130970172, so indices 16 to 19 hold 2130970168 to
        // 2130970171 here and 2130970169 to 2130970172 there.
        attrIds87 = new int[] {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968962, 2130969267,
            2130969612, 2130969614, 2130970134, 2130970136, 2130970168,
            2130970169, 2130970170, 2130970171
        };
        // Ten elements; 2130970138 to 2130970140 close the table at indices 7 to 9.
        attrIds88 = new int[] {
            2130969267, 2130969614, 2130969615, 2130969616, 2130969633,
            2130969635, 2130969636, 2130970138, 2130970139, 2130970140
        };
        attrIds89 = new int[] {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843701, 16843702, 2130968674, 2130968675, 2130968676, 2130968770,
            2130968902, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385,
            2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391,
            2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397,
            2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403,
            2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409,
            2130969410, 2130969411, 2130969413, 2130969414, 2130969415, 2130969416,
            2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422,
            2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429,
            2130969430, 2130969431, 2130969558, 2130969563, 2130969568, 2130969572
        };
        // Fifteen consecutive values, 2130969470 to 2130969484; index i holds 2130969470 + i.
        attrIds90 = new int[] {
            2130969470, 2130969471, 2130969472, 2130969473, 2130969474,
            2130969475, 2130969476, 2130969477, 2130969478, 2130969479,
            2130969480, 2130969481, 2130969482, 2130969483, 2130969484
        };
        attrIds91 = new int[] {
            16842964, 2130968759, 2130969269, 2130969448, 2130969797,
            2130969914, 2130970148
        };
        // Five consecutive values, from 2130969465 at index 0 to 2130969469 at index 4.
        attrIds92 = new int[] {
            2130969465, 2130969466, 2130969467, 2130969468, 2130969469
        };
        // Nine elements; 16843046 to 16843048 at indices 2 to 4 form the only consecutive run.
        attrIds93 = new int[] {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130969039,
            2130969047, 2130969564, 2130969821
        };
        attrIds94 = new int[] {
            16842931, 16842996, 16842997, 16843137
        };
        // Seventeen elements: 2130969489 to 2130969502 fill indices 0 to 13, then 2130969688,
        // 2130969689 and 2130969691 fill indices 14 to 16.
        attrIds95 = new int[] {
            2130969489, 2130969490, 2130969491, 2130969492, 2130969493,
            2130969494, 2130969495, 2130969496, 2130969497, 2130969498,
            2130969499, 2130969500, 2130969501, 2130969502, 2130969688,
            2130969689, 2130969691
        };
        attrIds96 = new int[] {
            2130969317, 2130969321, 2130970129
        };
        // Two elements, the same pair that ends attrIds21, where they sit at indices 6 and 7.
        attrIds97 = new int[] {
            16843436, 16843437
        };
        attrIds98 = new int[] {
            2130968806, 2130969314, 2130969315
        };
        // Five elements; four consecutive values, 2130968647 to 2130968650, then 2130968654.
        attrIds99 = new int[] {
            2130968647, 2130968648, 2130968649, 2130968650, 2130968654
        };
        // Six consecutive values, 2130969507 to 2130969512.
        attrIds100 = new int[] {
            2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512
        };
        attrIds101 = new int[] {
            16843296, 16843916, 2130969095, 2130969830, 2130969831, 2130969832,
            2130969833
        };
        // Twenty-two elements; 16843191 to 16843194 at indices 1 to 4 also open attrIds105.
        attrIds102 = new int[] {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968654,
            2130968655, 2130968929, 2130969103, 2130969300, 2130969303, 2130969305,
            2130969307, 2130969309, 2130969310, 2130969741, 2130969805, 2130969813,
            2130969913, 2130969914, 2130970075
        };
        attrIds103 = new int[] {
            16842766, 2130968775, 2130969798, 2130969836
        };
        attrIds104 = new int[] {
            16843277, 2130968654, 2130968985, 2130968986, 2130968987, 2130968988,
            2130969629, 2130969698, 2130970187, 2130970188, 2130970189
        };
        // Ten elements. It opens with the same four lower values, 16843191 to 16843194, that fill
        // indices 1 to 4 of attrIds102.
        attrIds105 = new int[] {
            16843191, 16843192, 16843193, 16843194, 2130969334, 2130969346,
            2130969347, 2130969354, 2130969355, 2130969360
        };
        attrIds106 = new int[] {
            16843237, 2130968744, 2130968777, 2130968779, 2130968780, 2130968781,
            2130968782, 2130969741, 2130969805, 2130969813, 2130969903, 2130969913,
            2130969914
        };
        attrIds107 = new int[] {
            16843015, 2130968727, 2130968729, 2130968731, 2130968732,
            2130968737, 2130968758, 2130968784, 2130969121, 2130969128,
            2130970151
        };
        attrIds108 = new int[] {
            2130969904, 2130969905
        };
        attrIds109 = new int[] {
            2130969040, 2130969043, 2130969044, 2130969048, 2130969371
        };
        // Two elements. Its second, 2130970151, is also the last element of attrIds107 and the
        // only element of attrIds168.
        attrIds110 = new int[] {
            2130968737, 2130970151
        };
        // The pair 2130969805 and 2130969813 also appears adjacent in attrIds26, attrIds34,
        // attrIds64 and several other tables, each time at its own pair of positions.
        attrIds111 = new int[] {
            2130969805, 2130969813
        };
        attrIds112 = new int[] {
            2130970035, 2130970036, 2130970037, 2130970038, 2130970124,
            2130970125, 2130970126
        };
        // Three elements. attrIds114 differs only at index 0 (16842804 there, 16843958 here), so
        // indices 1 and 2 hold the same values in both tables.
        attrIds113 = new int[] {
            16843958, 16844159, 2130969444
        };
        attrIds114 = new int[] {
            16842804, 16844159, 2130969444
        };
        attrIds115 = new int[] {
            2130968654, 2130968814, 2130969363
        };
        attrIds116 = new int[] {
            2130969486, 2130969488, 2130969621, 2130969922, 2130970060
        };
        attrIds117 = new int[] {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
        };
        // Twenty-three elements; thirteen lower values come before 2130968589 at index 13.
        attrIds118 = new int[] {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589,
            2130968609, 2130968611, 2130968622, 2130968905, 2130969309, 2130969310,
            2130969631, 2130969819, 2130970083
        };
        attrIds119 = new int[] {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969680, 2130969915
        };
        // Six consecutive values, 2130969573 to 2130969578.
        attrIds120 = new int[] {
            2130969573, 2130969574, 2130969575, 2130969576, 2130969577,
            2130969578
        };
        attrIds121 = new int[] {
            2130968626, 2130969082, 2130969611, 2130969613,
            2130969661, 2130970134
        };
        attrIds122 = new int[] {
            2130969634, 2130969637
        };
        attrIds123 = new int[] {
            2130968629, 2130968959, 2130969373, 2130969580, 2130969612,
            2130969824
        };
        attrIds124 = new int[] {
            2130968989, 2130969374
        };
        attrIds125 = new int[] {
            2130969972, 2130969973, 2130969974
        };
        attrIds126 = new int[] {
            16843093, 16843097, 16843173, 2130969503, 2130969805
        };
        // Sixteen elements; 2130969357 to 2130969360 run consecutively at indices 10 to 13.
        attrIds127 = new int[] {
            2130968612, 2130968654, 2130969103, 2130969332, 2130969333,
            2130969338, 2130969339, 2130969343, 2130969344, 2130969345,
            2130969357, 2130969358, 2130969359, 2130969360, 2130969368,
            2130969565
        };
        attrIds128 = new int[] {
            2130969625, 2130969626
        };
        attrIds129 = new int[] {
            2130969275, 2130969341, 2130969567, 2130969644, 2130969649,
            2130969651, 2130969805, 2130969813
        };
        // Thirty-six elements, four lower values first; 2130969345 to 2130969352 run consecutively
        // from index 16 to index 23.
        attrIds130 = new int[] {
            16842931, 16842964, 16842973, 16843039, 2130968698, 2130969043,
            2130969044, 2130969093, 2130969103, 2130969275, 2130969333,
            2130969335, 2130969337, 2130969338, 2130969339, 2130969340,
            2130969345, 2130969346, 2130969347, 2130969348, 2130969349,
            2130969350, 2130969351, 2130969352, 2130969356, 2130969358,
            2130969360, 2130969361, 2130969565, 2130969805, 2130969813,
            2130969916, 2130969917, 2130969918, 2130969919, 2130970084
        };
        attrIds131 = new int[] {
            2130968810, 2130969971
        };
        // Twelve elements; 2130969079 to 2130969081 open the table at indices 0 to 2.
        attrIds132 = new int[] {
            2130969079, 2130969080, 2130969081, 2130969441, 2130969554,
            2130969562, 2130969617, 2130969627, 2130969638, 2130970086,
            2130970087, 2130970090
        };
        attrIds133 = new int[] {
            16843126, 16843465, 2130969640
        };
        attrIds134 = new int[] {
            2130969900
        };
        // Six consecutive values, 2130969686 to 2130969691. 2130969690 appears only here, not in
        // attrIds38 or attrIds95.
        attrIds135 = new int[] {
            2130969686, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691
        };
        attrIds136 = new int[] {
            16842972, 16843551, 2130969412, 2130969612, 2130970159
        };
        attrIds137 = new int[] {
            2130969535
        };
        // Seven consecutive values, 2130969702 to 2130969708.
        attrIds138 = new int[] {
            2130969702, 2130969703, 2130969704, 2130969705, 2130969706,
            2130969707, 2130969708
        };
        attrIds139 = new int[] {
            2130969570, 2130970153
        };
        attrIds140 = new int[] {
            2130969643, 2130969650
        };
        attrIds141 = new int[] {
            16842948, 16842987, 16842993, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969208, 2130969375, 2130969740, 2130969863, 2130969890
        };
        // Twenty elements from 2130969709 to 2130969733. It skips 2130969714 to 2130969716,
        // 2130969719 and 2130969730, which form attrIds143, so the two tables together cover all
        // 25 values in that range with no overlap.
        attrIds142 = new int[] {
            2130969709, 2130969710, 2130969711, 2130969712, 2130969713,
            2130969717, 2130969718, 2130969720, 2130969721, 2130969722,
            2130969723, 2130969724, 2130969725, 2130969726, 2130969727,
            2130969728, 2130969729, 2130969731, 2130969732, 2130969733
        };
        // Five elements; together with attrIds142 they fill 2130969709 to 2130969733 exactly once.
        attrIds143 = new int[] {
            2130969714, 2130969715, 2130969716, 2130969719, 2130969730
        };
        attrIds144 = new int[] {
            2130969326
        };
        attrIds145 = new int[] {
            2130968684
        };
        attrIds146 = new int[] {
            16842804, 16843087, 16843088, 2130968654, 2130968990, 2130968992,
            2130969103, 2130969264, 2130969283, 2130969621, 2130969913, 2130969914,
            2130970058
        };
        attrIds147 = new int[] {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130968624, 2130968625, 2130968637, 2130968644, 2130968654, 2130968816,
            2130968897, 2130968991, 2130969271, 2130969275, 2130969283, 2130969312,
            2130969372, 2130969692, 2130969693, 2130969780, 2130969781, 2130969782,
            2130969920, 2130969929, 2130970150, 2130970160
        };
        attrIds148 = new int[] {
            2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968930,
            2130968931, 2130968932, 2130968933, 2130968934
        };
        attrIds149 = new int[] {
            2130968912, 2130968913, 2130968914, 2130968915, 2130968916,
            2130968917, 2130968918, 2130969805, 2130969813, 2130969913, 2130969914
        };
        attrIds150 = new int[] {
            16843039, 16843296, 16843364, 2130969313, 2130969694
        };
        attrIds151 = new int[] {
            16842970
        };
        attrIds152 = new int[] {
            16843039, 16843040, 16843840, 2130968654, 2130968679, 2130968923,
            2130969805, 2130969813
        };
        attrIds153 = new int[] {
            2130968734, 2130968876, 2130969774
        };
        // Six elements, exactly the gaps left in attrIds58's run from 2130968997 to 2130969034.
        attrIds154 = new int[] {
            2130969004, 2130969011, 2130969012, 2130969017, 2130969018, 2130969032
        };
        // Fifty-one elements, seven to a line except the last; the run 2130969838 to 2130969857
        // fills indices 11 to 30.
        attrIds155 = new int[] {
            16842766, 16842788, 16842927, 16843078, 16843486, 16843487, 2130969272,
            2130969273, 2130969366, 2130969367, 2130969571, 2130969838, 2130969839,
            2130969840, 2130969841, 2130969842, 2130969843, 2130969844, 2130969845,
            2130969846, 2130969847, 2130969848, 2130969849, 2130969850, 2130969851,
            2130969852, 2130969853, 2130969854, 2130969855, 2130969856, 2130969857,
            2130970032, 2130970033, 2130970034, 2130970039, 2130970040, 2130970041,
            2130970045, 2130970046, 2130970047, 2130970048, 2130970049, 2130970053,
            2130970054, 2130970055, 2130970120, 2130970121, 2130970122, 2130970127,
            2130970128, 2130970129
        };
        attrIds156 = new int[] {
            2130968689, 2130968690, 2130968691, 2130969197, 2130969199,
            2130969579, 2130969799, 2130969800, 2130969803, 2130969804,
            2130970088, 2130970089, 2130970156, 2130970157
        };
        // Twenty-nine consecutive values, 2130969745 to 2130969773, so index 28 holds 2130969773.
        attrIds157 = new int[] {
            2130969745, 2130969746, 2130969747, 2130969748, 2130969749,
            2130969750, 2130969751, 2130969752, 2130969753, 2130969754,
            2130969755, 2130969756, 2130969757, 2130969758, 2130969759,
            2130969760, 2130969761, 2130969762, 2130969763, 2130969764,
            2130969765, 2130969766, 2130969767, 2130969768, 2130969769,
            2130969770, 2130969771, 2130969772, 2130969773
        };
        attrIds158 = new int[] {
            2130969859, 2130969860, 2130969861
        };
        attrIds159 = new int[] {
            16843039, 2130968610, 2130968627, 2130968651, 2130968654, 2130968655,
            2130969103, 2130969555, 2130969805, 2130969813
        };
        attrIds160 = new int[] {
            16842930, 16843071, 16843072, 16843126, 16843131, 16843362, 2130969675,
            2130969869, 2130969870, 2130969871, 2130969872, 2130969873, 2130969874,
            2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880,
            2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886,
            2130969887, 2130969888
        };
        attrIds161 = new int[] {
            16842960, 2130968903
        };
        // Value-for-value identical to attrIds9 but a different array object; see attrIds9 for
        // what that means for == and for edits.
        attrIds162 = new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
        };
        attrIds163 = new int[] {
            16843161
        };
        attrIds164 = new int[] {
            2130968993
        };
        attrIds165 = new int[] {
            16842879, 16842965, 16842966, 16842967, 16842968, 16842969, 16842974,
            16842976, 16842987, 16843003, 16843004, 16843005, 16843006, 16843008,
            16843009, 16843049, 16843050, 16843051, 16843302, 16843457, 16843573,
            16843685, 2130968631, 2130969274, 2130969327, 2130969912
        };
        attrIds166 = new int[] {
            16842927, 16843014, 2130969930, 2130969931, 2130969932, 2130969933,
            2130969934, 2130969935, 2130969936, 2130969937
        };
        attrIds167 = new int[] {
            16843044, 16843045, 16843074, 2130969825, 2130969868, 2130969938,
            2130969939, 2130969941, 2130970042, 2130970043, 2130970044, 2130970119,
            2130970131, 2130970132
        };
        // A single element, 2130970151, the same value that closes attrIds107 and attrIds110.
        attrIds168 = new int[] {
            2130970151
        };
        attrIds169 = new int[] {
            16842754, 16842994, 16843087
        };
        // Twenty-seven elements in the range 2130969942 to 2130969970; the range is consecutive
        // except for 2130969964 and 2130969967, which are absent.
        attrIds170 = new int[] {
            2130969942, 2130969943, 2130969944, 2130969945, 2130969946,
            2130969947, 2130969948, 2130969949, 2130969950, 2130969951,
            2130969952, 2130969953, 2130969954, 2130969955, 2130969956,
            2130969957, 2130969958, 2130969959, 2130969960, 2130969961,
            2130969962, 2130969963, 2130969965, 2130969966, 2130969968,
            2130969969, 2130969970
        };
        attrIds171 = new int[] {
            16842804, 2130970113, 2130970114, 2130970115, 2130970116,
            2130970117, 2130970118
        };
        // Twenty-two elements. 16842901 to 16842907 at indices 0 to 6 match the first seven of
        // attrIds176, and its last value, 2130970142, is index 44 of attrIds176 and the only
        // element of attrIds78.
        attrIds172 = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843660, 16843692, 16843869,
            16843958, 16843959, 16844165, 2130969246, 2130969255, 2130969976,
            2130970027, 2130970142
        };
        // Its only element, 16842901, is index 0 of both attrIds172 and attrIds176.
        attrIds173 = new int[] {
            16842901
        };
        attrIds174 = new int[] {
            2130970022
        };
        attrIds175 = new int[] {
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708,
            2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968935,
            2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968960,
            2130968961, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
            2130969114, 2130969115, 2130969116, 2130969122, 2130969123, 2130969124,
            2130969125, 2130969126, 2130969127, 2130969129, 2130969130, 2130969162,
            2130969277, 2130969278, 2130969279, 2130969280, 2130969286, 2130969287,
            2130969288, 2130969289, 2130969656, 2130969657, 2130969658, 2130969659,
            2130969660, 2130969669, 2130969670, 2130969671, 2130969677, 2130969678,
            2130969679, 2130969805, 2130969813, 2130969892, 2130969893, 2130969894,
            2130969895, 2130969896, 2130969897, 2130969898, 2130969926, 2130969927,
            2130969928
        };
        // Fifty elements. Indices 0 to 43 hold lower values, from 16842901 to 16843959, and
        // indices 44 to 49 hold 2130970142 to 2130970147. Reading index 50 throws.
        attrIds176 = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907,
            16842927, 16843039, 16843040, 16843071, 16843072, 16843089, 16843090,
            16843091, 16843092, 16843093, 16843094, 16843095, 16843096, 16843097,
            16843098, 16843099, 16843101, 16843103, 16843104, 16843105, 16843106,
            16843107, 16843108, 16843117, 16843118, 16843119, 16843120, 16843121,
            16843287, 16843288, 16843660, 16843666, 16843667, 16843692, 16843869,
            16843958, 16843959, 2130970142, 2130970143, 2130970144, 2130970145,
            2130970146, 2130970147
        };
        attrIds177 = new int[] {
            16842804
        };
        attrIds178 = new int[] {
            2130970152
        };
        attrIds179 = new int[] {
            2130968808
        };
        attrIds180 = new int[] {
            16842804, 2130969118, 2130969119
        };
        // Sixteen elements between 2130970091 and 2130970112. It skips 2130970092, 2130970096,
        // 2130970099, 2130970103, 2130970110 and 2130970111, which form attrIds182, so the two
        // tables split that 22-value range with no overlap.
        attrIds181 = new int[] {
            2130970091, 2130970093, 2130970094, 2130970095, 2130970097,
            2130970098, 2130970100, 2130970101, 2130970102, 2130970104,
            2130970105, 2130970106, 2130970107, 2130970108, 2130970109,
            2130970112
        };
        // Six elements, exactly the values of 2130970091 to 2130970112 that attrIds181 leaves out.
        attrIds182 = new int[] {
            2130970092, 2130970096, 2130970099, 2130970103, 2130970110,
            2130970111
        };
        attrIds183 = new int[] {
            16842901, 16842904, 16842964, 2130968811, 2130969257, 2130969258,
            2130969259, 2130969260, 2130969261, 2130969262, 2130969446, 2130969796,
            2130969797, 2130970069, 2130970085
        };
        attrIds184 = new int[] {
            16842927, 16843072, 2130968728, 2130968824, 2130968825, 2130968906,
            2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130969485,
            2130969487, 2130969556, 2130969565, 2130969619, 2130969620, 2130969675,
            2130969921, 2130969923, 2130969924, 2130970059, 2130970063, 2130970064,
            2130970065, 2130970066, 2130970067, 2130970068, 2130970071, 2130970072
        };
        attrIds185 = new int[] {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130968654, 2130969822
        };
        // Eleven lower values: 16843552 to 16843560, then 16843770 and 16843840. The same sequence
        // fills indices 1 to 11 of attrIds81.
        attrIds186 = new int[] {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840
        };
        attrIds187 = new int[] {
            16842960, 2130968643, 2130968900, 2130968901, 2130969098, 2130969374,
            2130969609, 2130969661, 2130969891, 2130970133, 2130970135
        };
        attrIds188 = new int[] {
            16842964, 2130969198, 2130969200, 2130969203, 2130969797
        };
        attrIds189 = new int[] {
            2130968903, 2130969735, 2130969736, 2130969737, 2130969738
        };
        // Thirty elements; twenty-seven lower values come before 2130969645 at index 27.
        attrIds190 = new int[] {
            16842752, 16842851, 16842879, 16842964, 16842965, 16842966,
            16842967, 16842968, 16842969, 16842970, 16842972, 16842976,
            16843071, 16843072, 16843285, 16843432, 16843433, 16843434,
            16843685, 16843696, 16843697, 16843698, 16843699, 16843700,
            16843840, 16843883, 16843884, 2130969645, 2130969648, 2130970030
        };
        attrIds191 = new int[] {
            16842964, 2130968654, 2130968655
        };
        attrIds192 = new int[] {
            16842948
        };
        attrIds193 = new int[] {
            2130969040, 2130969041, 2130969045, 2130969046, 2130969201,
            2130969202, 2130969442, 2130969443, 2130969444, 2130969445,
            2130969639, 2130970017
        };
        // Six consecutive values, 2130970161 to 2130970166.
        attrIds194 = new int[] {
            2130970161, 2130970162, 2130970163, 2130970164, 2130970165, 2130970166
        };
        attrIds195 = new int[] {
            16842960, 16842994, 16842995
        };
        attrIds196 = new int[] {
            2130970183, 2130970184, 2130970185, 2130970186
        };
        // Thirteen elements. Eleven of them also appear in attrIds56; only 2130969075 and
        // 2130969078 are its own. Because of the shorter list, 2130969055 is index 1 here but
        // index 10 in attrIds56.
        attrIds197 = new int[] {
            2130969050, 2130969055, 2130969062, 2130969066, 2130969067,
            2130969068, 2130969071, 2130969073, 2130969074, 2130969075,
            2130969076, 2130969077, 2130969078
        };
    }

    /**
     * The tables the com.brasato.widget views read their boolean colour flags from, by name.
     */
    public static final int[] headerViewAttrs = attrIds76;
    /**
     * Each of these four initializers stores an existing reference, not a copy, so horizLineAttrs
     * == attrIds77 is true. They run after the static block only because they are written below
     * it; moved above it, a read of attrIds77 by simple name fails to compile, and a qualified
     * read there would see null.
     */
    public static final int[] horizLineAttrs = attrIds77;
    /**
     * Points at attrIds92: length 5, with index 0 holding 2130969465 and index 4 holding
     * 2130969469.
     */
    public static final int[] linearLayoutAttrs = attrIds92;
    /**
     * Points at attrIds176: length 50, so valid indices are 0 to 49, with 2130970142 at index 44.
     */
    public static final int[] textViewAttrs = attrIds176;
}
