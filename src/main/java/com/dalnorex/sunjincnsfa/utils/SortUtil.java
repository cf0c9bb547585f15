/*
 * Supplies shared comparators for sorting lists of users, client organisations, client targets and
 * menus. The three name comparators order their items by name using the default locale's collation
 * rules rather than raw character codes. Menus are ordered by their numeric sequence in ascending
 * order.
 */
package com.dalnorex.sunjincnsfa.utils;

import com.dalnorex.sunjincnsfa.client.data.ClientOrgData;
import com.dalnorex.sunjincnsfa.client.data.ClientTargetData;
import com.dalnorex.sunjincnsfa.dept.data.UserData;
import com.dalnorex.sunjincnsfa.menu.MenuData;

import java.text.Collator;
import java.util.Comparator;

public class SortUtil {
    public static final Comparator<UserData> userComparator = new Comparator<UserData>() {
        // The collator is created once per comparator and reused by every compare call on that
        // comparator.
        private final Collator collator = Collator.getInstance(); //java.text.Collator 를 불러온다.

        @Override
        public int compare(UserData emp1, UserData emp2) {
            return collator.compare(emp1.getUserNm(), emp2.getUserNm());
        }
    };

    public static final Comparator<ClientOrgData> clientOrgComparator = new Comparator<ClientOrgData>() {
        private final Collator collator = Collator.getInstance(); //java.text.Collator 를 불러온다.

        @Override
        public int compare(ClientOrgData emp1, ClientOrgData emp2) {
            // ClientOrgData and ClientTargetData are both ordered by client name, so the same name
            // gives 0 in either list.
            return collator.compare(emp1.getClientName(), emp2.getClientName());
        }
    };

    public static final Comparator<ClientTargetData> clientTargetComparator = new Comparator<ClientTargetData>() {
        private final Collator collator = Collator.getInstance(); //java.text.Collator 를 불러온다.

        @Override
        public int compare(ClientTargetData emp1, ClientTargetData emp2) {
            return collator.compare(emp1.getClientName(), emp2.getClientName());
        }
    };

    public static final Comparator<MenuData> menuComparator = new Comparator<MenuData>() {
        @Override
        public int compare(MenuData menu1, MenuData menu2) {
            // The values are compared with relational operators rather than subtracted, so values
            // far apart cannot overflow the result. For example, sequences 3 and 5 give -1, and
            // two equal sequences give 0, which leaves their relative order unchanged in a stable
            // sort.
            if(menu1.getMenuSeq() < menu2.getMenuSeq()) {
                return -1;
            } else if(menu1.getMenuSeq() > menu2.getMenuSeq()) {
                return 1;
            }

            return 0;
        }
    };
}
