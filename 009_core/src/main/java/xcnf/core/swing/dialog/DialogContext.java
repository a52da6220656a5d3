/*
 * Record holding what a dialog opened from a view context needs: its owner window, title and file
 * path. The builder takes the view context up front and leaves owner, title and path null unless
 * they are set.
 */
package xcnf.core.swing.dialog;

import java.awt.Window;
import java.nio.file.Path;

import xcnf.core.context.ViewContext;

/**
 * Owner, title and the file concerned of a dialog that a view context opens.
 */
public record DialogContext(ViewContext viewContext, Window owner, String title, Path path) {

    public static Builder builder(final ViewContext viewContext) {
        return new Builder(viewContext);
    }

    /** Builds a {@link DialogContext}. */
    public static final class Builder {
        private final ViewContext viewContext;
        private Window owner;
        private String title;
        private Path path;

        private Builder(final ViewContext viewContext) {
            this.viewContext = viewContext;
        }

        public Builder owner(final Window owner) {
            this.owner = owner;
            return this;
        }

        public Builder title(final String title) {
            this.title = title;
            return this;
        }

        public Builder path(final Path path) {
            this.path = path;
            return this;
        }

        /**
         * Can be called more than once; each call gives a new record with the values set so far.
         * JDialogs passes owner, title and path on to ProgressDialog.
         */
        public DialogContext build() {
            return new DialogContext(viewContext, owner, title, path);
        }
    }
}
