/*
 * Plain data holder for one comment: a numeric id, the comment text and the commenter's name, with
 * an empty constructor, a filling constructor, and getters and setters.
 */
package app.quote.inspirationtomorrow.models;

// POJO for comments
public class Comments {

  int id;
  String review_field;
  String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Comments() {

  }

  public Comments(int id, String review_field, String name) {
    this.id = id;
    this.review_field = review_field;
    this.name = name;
  }

  public String getReview_field() {
    return review_field;
  }

  public void setReview_field(String review_field) {
    this.review_field = review_field;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }
}
