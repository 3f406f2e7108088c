/*
 * The options the id and header pieces are set up with.
 */
package obritro;

public class InitConfig {
    public final PayParams options;

    public InitConfig(PayParams options) {
        this.options = options;
    }
}
