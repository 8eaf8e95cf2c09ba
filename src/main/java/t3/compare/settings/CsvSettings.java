/*
 * Holds CSV import settings as public fields set by the constructor; the columns list is stored as
 * passed, not copied, so later changes to it show through.
 */
package t3.compare.settings;

import java.util.List;

public class CsvSettings
{
  public boolean hasHeader;
  public String path;
  public List columns;
  public char delimiter;
  public char quoteChar;
  public String lineSeparator;
  public boolean trimValues;
  public boolean skipEmptyRows;

  public CsvSettings(boolean hasHeader, String path, List columns, char delimiter, char quoteChar, String lineSeparator,
      boolean trimValues, boolean skipEmptyRows)
  {
    this.hasHeader = hasHeader;
    this.path = path;
    this.columns = columns;
    this.delimiter = delimiter;
    this.quoteChar = quoteChar;
    this.lineSeparator = lineSeparator;
    this.trimValues = trimValues;
    this.skipEmptyRows = skipEmptyRows;
  }
}
