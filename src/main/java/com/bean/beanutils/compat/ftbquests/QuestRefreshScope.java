package com.bean.beanutils.compat.ftbquests;

import java.util.ArrayList;
import java.util.List;

/** Narrows FTB Quests' JEI/HEI recipe refresh to the object that was edited. */
public final class QuestRefreshScope {
    private QuestRefreshScope() {}

    /**
     * For a loop over objects of the edited object's class (such as all quests when a quest was
     * edited), returns only the edited object, or nothing when it is not among them. Loops over
     * other kinds of objects keep every element.
     */
    public static Iterable<?> only(Iterable<?> all, Object edited) {
        List<Object> kept = new ArrayList<>();
        boolean sameKind = false;
        for (Object element : all) {
            if (element == edited) kept.add(element);
            sameKind |= edited != null && element != null && element.getClass() == edited.getClass();
        }
        return sameKind ? kept : all;
    }
}
