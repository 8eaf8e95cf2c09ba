/*
 * An XStream converter that writes a driver TagSet as a sequence of its tags, and reads one back
 * by collecting each child element into a new TagSet.
 */
package app.utils.connman;

import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.AbstractCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.List;

public class TagSetConverter extends AbstractCollectionConverter {
  public TagSetConverter(Mapper mapper) {
    super(mapper);
  }

  public boolean canConvert(Class type) {
    // Accepts TagSet and any type assignable to it, and rejects null.
    return type != null && TagSet.class.isAssignableFrom(type);
  }

  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    ((TagSet) source).
        iterator().
        forEachRemaining(t -> writeCompleteItem(t, context, writer));
  }

  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    List tags = new ArrayList();
    while (reader.hasMoreChildren()) {
      // Each child is read with no current value and cast to Tag, so a child of another type
      // throws ClassCastException; the tags keep document order.
      tags.add((Tag) readCompleteItem(reader, context, null));
    }

    return new TagSet(tags);
  }
}
