/*
 * Data-binding mapper for this module, which has no binding layouts of its own. Layout and BR
 * lookups use small static tables: the layout table is empty and the BR table holds only id 0.
 * Real binding work goes to the base-adapters mapper returned by collectDependencies. The
 * getDataBinder methods check only the root tag and then return null.
 */
package com.prinevo.initiator;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int tag_size;
    // SparseIntArray.get returns 0 for a missing key, and the table is empty, so the tag check
    // below is never triggered.
    tag_size = tagRequirements.get(layoutId);
    if (tag_size > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Returns null for every layout id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
                                       View[] view, int layoutId) {
    int tag_size;
    // An empty or null array returns before view[0] is indexed.
    if (view == null || view.length == 0) {
      return null;
    }
    tag_size = tagRequirements.get(layoutId);
    if (tag_size > 0) {
      // Only the first view's tag is checked.
      if (view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null or unknown tags both map to layout id 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives "_all" for id 0 and null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lets the data-binding runtime also consult the base adapters' mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // BR id 0 is the catch-all binding id.
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Empty, so getLayoutId resolves every tag to 0.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }

  // Layout ids whose root view must carry a tag
  private static final SparseIntArray tagRequirements;
  static {
      // Created empty, so no layout requires a tag.
      tagRequirements = new SparseIntArray(0);
  }
}
