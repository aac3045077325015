/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package q3;

/** The consent state: the answer given. */
public class c_2 {
    public enum Answer { CONSENT, NO_CONSENT }

    private final Answer answer;

    public c_2(Answer answer) {
        this.answer = answer;
    }

    public Answer a() {
        return answer;
    }
}
