/*
 * Numbered, named group whose groups list holds TemplatePreference entries.
 */
package prilaren.com.pack.bean.template;

import java.io.Serializable;
import java.util.List;

public class PreferenceGroup implements Serializable {

    public int groupId;
    public String groupName;
    public List<TemplatePreference> groups;

}
