// Stand-in for the PLM platform's Java API.
package matrix.db;

import java.util.ArrayList;

public class FileList extends ArrayList<File> {
}
