// Stand-in for the vendor animation library's value holder under its minified name p3.c_2 (vendor UI library, not
// served): the float a spring animates. b() sets it, a() reads it.
package p3;

public class c_2 {
    private float value;

    public void b(float value) {
        this.value = value;
    }

    public float a() {
        return value;
    }
}
