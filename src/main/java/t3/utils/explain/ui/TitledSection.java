package t3.utils.explain.ui;

/**
 * A section with a title and a text.
 */
public class TitledSection extends Section {
    
    private String title;
    private String text;
    
    public TitledSection(String title, String text) {
        // Keep the title on a single line
        this.title = title.replace('\n', ' ');
        this.text = text;
    }

    public String getTitle() {
        return title;
    }
 
    public String getText() {
        return text;
    }
}
