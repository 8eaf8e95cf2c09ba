/*
 * Supplies the text, image, color, font and tooltip for each item in a documents view. It chooses
 * by the item's runtime type and falls back to the inherited label provider for types it does not
 * handle. The fonts and the image flag come from the constructor, and the evaluation context is
 * read only for tooltips.
 */
package app.utils.docsview;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.utils.EvalContext;
import dbdoc.utils.document.ColorAttribute;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;
import dbdoc.utils.document.NamedNode;
import t3.utils.text.Escapes;

public class BaseTab extends ItemLabelProvider {
    protected Display display;
    protected Font defaultFont;
    protected Font boldFont;
    protected Font stringFont;
    protected boolean showImages;
    protected EvalContext evalContext;

    public BaseTab(Font defaultFont, Font boldFont, Font stringFont, boolean showImage, EvalContext evalContext) {
        this.defaultFont = defaultFont;
        this.boldFont = boldFont;
        this.stringFont = stringFont;
        this.showImages = showImage;
        this.evalContext = evalContext;
    }

    /**
     * Field names are escaped, while named nodes and strings are shown as they are. A more-items
     * marker shows its remaining count: 25 becomes "(25 more...)". Null and any other type give an
     * empty string.
     */
    public String getText(Object obj) {
        if (obj == null)
            return "";
        if (obj instanceof DocumentEventListener)
            return Escapes.FIELD_NAME_ESCAPER.escape(((DocumentEventListener)obj).getName());
        if (obj instanceof NamedNode)
            return ((NamedNode)obj).getName();
        if (obj instanceof String)
            return (String)obj;
        if (obj instanceof MoreItemsMarker)
            return "(" + ((MoreItemsMarker)obj).getRemainingCount() + " more...)";
        return "";
    }

    public Image getImage(Object obj) {
        if (!(obj instanceof DocumentEventListener))
            return null;
        if (showImages)
            return getTypeImage(((DocumentEventListener)obj).getType());
        else
            return null;
    }

    @Override
    public Color getBackground(Object obj) {
        return super.getBackground(obj);
    }

    /**
     * A field with a color attribute takes that color, and every other item takes the inherited
     * foreground. orElse evaluates its argument first, so the inherited color is computed even
     * when the attribute exists.
     */
    public Color getForeground(Object obj) {
        if (!(obj instanceof DocumentEventListener)) {
            return super.getForeground(obj);
        }
        Color result = ((DocumentEventListener)obj).findAttribute(ColorAttribute.class).map(ColorAttribute::getColor).orElse(super.getForeground(obj));
        return result;
    }

    public Font getFont(Object obj) {
        if (obj == null)
            return super.getFont(null);
        else if (obj instanceof String)
            return stringFont;
        return super.getFont(obj);
    }

    /**
     * Without an evaluation context, the marker hint is not given either. Only ObjectId fields get
     * a description from the context.
     */
    public String getToolTipText(Object element) {
        if (evalContext == null)
            return super.getToolTipText(element);
        if (element instanceof MoreItemsMarker)
            return "Double-click to view more";

        if (!(element instanceof DocumentEventListener))            
            return super.getToolTipText(element);
        DocumentEventListener field = (DocumentEventListener)element;
        if (field.getType() ==  FieldType.OBJECT_ID)
            return evalContext.describeObjectId(field.getValue());                
        return super.getToolTipText(element);
    }

}
