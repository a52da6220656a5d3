package de.priletia.uis.fw.gui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

/**
 * Eingabefeld fuer ein Datum im Format dd.MM.yyyy.
 */
public class DateInputField extends JTextField {
    private static final long serialVersionUID = 1L;

    public DateInputField() {
        super(10);
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
        f.setLenient(false);
        return f;
    }

    public void setValue(Date date) {
        setText(date == null ? "" : format().format(date));
    }

    /** Das eingegebene Datum; null bei leerer oder ungueltiger Eingabe. */
    public Date getValue() {
        try {
            return getText().isBlank() ? null : format().parse(getText().trim());
        } catch (ParseException ex) {
            return null;
        }
    }

    /** Ist die Eingabe leer oder ein gueltiges Datum? */
    public boolean checkValue() {
        return getText().isBlank() || getValue() != null;
    }
}
