/*
 * Checks the JSON that CreateJson builds from a list of objects and a total. The output is an
 * object whose data array holds one entry per item, keyed by field name, followed by the given
 * total.
 */
package nortaren;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CreateJsonTest {

    public static class Produto {
        private String nome;
        private Long quantidade;

        public Produto(String nome, Long quantidade) {
            this.nome = nome;
            this.quantidade = quantidade;
        }

        public String getNome() {
            return nome;
        }

        public Long getQuantidade() {
            return quantidade;
        }
    }

    public static class ComCamposOcultos {
        /**
         * Has no getter, so the test expects it to be absent from the output.
         */
        private String semGetter = "x";
        /**
         * Has a getter but it returns a primitive int, and the test expects it to be left out,
         * while the Double preco is kept.
         */
        private int primitivo = 7;
        private Double preco = 2.5;

        public int getPrimitivo() {
            return primitivo;
        }

        public Double getPreco() {
            return preco;
        }
    }

    @Test
    public void dataHoldsEachItemAndTheTotal() {
        String json = new CreateJson(Produto.class).getData(
                Arrays.asList(new Produto("Caneta", 12L), new Produto("Caderno", 3L)), 23);

        // Long values appear as bare numbers, with keys in the fields' declaration order here.
        assertEquals("{\"data\":[{\"nome\":\"Caneta\",\"quantidade\":12},"
                + "{\"nome\":\"Caderno\",\"quantidade\":3}],\"total\":23}", json);
    }

    @Test
    public void fieldsWithoutStringOrNumberGetterAreLeftOut() {
        String json = new CreateJson(ComCamposOcultos.class).getData(
                Arrays.asList(new ComCamposOcultos()), 1);

        assertEquals("{\"data\":[{\"preco\":2.5}],\"total\":1}", json);
    }
}
