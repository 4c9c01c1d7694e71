import java.io.ByteArrayOutputStream
import java.nio.file.Files

import org.apache.spark.sql.SparkSession
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test

class SampleResultTest {
  @Test
  def writesTheDeltaTableAndPrintsTheBlock(): Unit = {
    // A fresh warehouse each run, so a second `mvn test` does not meet the table of the first.
    val warehouse = Files.createTempDirectory("spark-warehouse").toString
    System.setProperty("spark.sql.warehouse.dir", warehouse)
    val out = new ByteArrayOutputStream()
    Console.withOut(out) {
      SampleResult.main(Array())
    }
    val printed = out.toString("UTF-8")
    assertTrue(printed.startsWith("21/06/17 00:50:14 INFO FileSourceStrategy: Pruning directories with: "))
    assertTrue(printed.contains("| Q22|collect|"))
    assertTrue(printed.endsWith("Deleting directory /tmp/spark-0174159f-7251-42be-a2f7-fb886cbade3b\n()"))

    // main stopped its session; a new one reads the table back from the warehouse folder.
    val spark = SparkSession.builder().getOrCreate()
    try {
      import spark.implicits._
      val ids = spark.read.format("delta").load(s"$warehouse/testsam.db/samtable").as[Long].collect().sorted
      assertEquals(Seq(0L, 1L, 2L, 3L, 4L), ids.toSeq)
    } finally {
      spark.stop()
    }
  }
}
