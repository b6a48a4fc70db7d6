// Stand-in for the vendor recommend-card item under its minified name f4.a_2 (vendor UI library, not served):
// c() sets its title, b() its type.
package f4;

public class a_2 {
    private String title;
    private int type;

    public void c(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void b(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
