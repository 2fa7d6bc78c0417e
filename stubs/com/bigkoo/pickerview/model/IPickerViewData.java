// Stand-in for Android-PickerView's IPickerViewData (not served by any registry): an item that gives its own picker label.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
