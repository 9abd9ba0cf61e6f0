package org.veldevia.yslf.billlist.note_book;

import android.os.AsyncTask;

import java.io.BufferedReader;

/**
 * Each run reads the next chunk of at most 50 lines from the shared reader and hands it to the
 * activity.
 */
public class NoteLoadTask extends AsyncTask<Object, String, String> {
  private boolean end;
  private NoteWriteActivity activity;
  private BufferedReader br;

  public NoteLoadTask(NoteWriteActivity activity, BufferedReader br) {
    super();
    this.activity = activity;
    this.br = br;
    end = false;
  }

  @Override
  protected String doInBackground(Object... params) {
    StringBuilder builder = new StringBuilder();
    try {
      String temp = "";
      for (int i = 0; i < 50; i++) {
        temp = br.readLine();
        if (temp == null) {
          break;
        }
        builder.append(temp).append("\n");
      }
      // end is set when the stream runs out within this chunk or a read fails. Exactly 50 lines with
      // nothing after leaves it false.
      if (temp == null) {
        this.end = true;
      }
    } catch (Exception e) {
      this.end = true;
    }
    return builder.toString();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    // Runs on the main thread, so the activity can update its views directly.
    activity.appendText(result, this.end);
  }
}
