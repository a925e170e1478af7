// Stands for com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer of
// DiscreteScrollView, which no registry here serves: changes an item's look by its distance from
// the centre (0 centred, -1/1 one item away or more).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
