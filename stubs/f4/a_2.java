// Stand-in for the vendor recommend-card item under its minified name f4.a_2 (vendor UI library, not served):
// c() sets its title, b() its type (the view shows every type alike).
package f4;

public class a_2 {
    private String title;

    public void c(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void b(int type) {
    }
}
