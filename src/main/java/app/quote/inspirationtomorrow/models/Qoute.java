/*
 * Persists one quote through Sugar ORM: the server id, link, title, text, author, period, image
 * name and the file URI of its saved image. setId writes the id both to SugarRecord and to the
 * unique field that getId reads.
 */
package app.quote.inspirationtomorrow.models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

public class Qoute extends SugarRecord {

  @Unique
  long id;
  String uri;
  String title;
  String quote;
  String author;
  String period;
  String image;
  /**
   * Stays empty until the quote's image has been written to disk and setDisklink is called.
   */
  String disklink="";

  public Qoute() {
  }

  public Qoute(long id, String uri, String title, String quote, String author, String period, String image) {

    this.uri = uri;
    this.title = title;
    this.quote = quote;
    this.author = author;
    this.period = period;
    this.image = image;
    setId(id);
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    super.setId(id);
    this.id=id;
  }

  public String getUri() {
    return uri;
  }

  public String getTitle() {
    return title;
  }

  public String getQuote() {
    return quote;
  }

  public String getAuthor() {
    return author;
  }

  public String getPeriod() {
    return period;
  }

  public String getImage() {
    return image;
  }

  public String getDisklink() {
    return disklink;
  }

  public void setDisklink(String disklink) {
    this.disklink = disklink;
  }
}
